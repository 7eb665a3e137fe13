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

        // Precision is the count of significant integer digits plus the decimals. For example,
        // "123.456" with 2 gives 3 + 2 = 5. Sign and leading zeros are not counted.
        BigDecimal value = new BigDecimal(startnumber);
        len = value.precision() - value.scale();

        return Math.max(1, len + decimalDigits);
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
