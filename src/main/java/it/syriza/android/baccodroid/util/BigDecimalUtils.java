package it.syriza.android.baccodroid.util;

import java.math.BigDecimal;
import java.math.MathContext;

public class BigDecimalUtils {

    private BigDecimalUtils() {
    }

    /**
     * calcola la precisione necessaria partendo dalla lunghezza della parte intera del numero
     * in input e dalle cifre decimali necessarie
     */
    public static int calculatePrecision(String startnumber, int decimalDigits) {
        int len;

        // Precision is the count of characters before the point plus the decimals. For example,
        // "123.456" with 2 gives 3 + 2 = 5. A leading minus sign is counted as well.
        if (startnumber.contains("."))
            len = startnumber.substring(0, startnumber.indexOf('.')).length();
        else
            len = startnumber.length();

        return len + decimalDigits;
    }

    public static BigDecimal parseForDecimalLength(String arg, int decimalDigits) {
        if (arg == null)
            return null;

        // MathContext(int) rounds HALF_UP, so "123.456" at precision 5 becomes 123.46. A null
        // input returns null before this point.
        MathContext mc = new MathContext(calculatePrecision(arg, decimalDigits));
        return new BigDecimal(arg, mc);
    }

    public static String toString(BigDecimal arg) {
        return arg == null ? "" : arg.toString();
    }
}
