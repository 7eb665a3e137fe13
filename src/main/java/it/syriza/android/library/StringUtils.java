/*
 * Small string helpers: space padding on either side, and a lenient conversion from a digit string
 * to an int. A main method prints two padded samples.
 */
package it.syriza.android.library;

import android.text.TextUtils;

import java.util.Arrays;

public class StringUtils {
    public static String padRight(String s, int n) {
        return paddingString(s, n, false);
    }

    public static String padLeft(String s, int n) {
        return paddingString(s, n, true);
    }

    /**
     * Adds exactly n spaces rather than padding up to width n, so padRight("Howto", 20) has length
     * 25; a null s, or an n of zero or less, returns s unchanged.
     */
    public static String paddingString(String s, int n, boolean padLeft) {
        if (s == null) {
            return s;
        }
        if (n <= 0)
            return s;

        StringBuffer sb = new StringBuffer(s);
        char[] endString = new char[n];
        Arrays.fill(endString, ' ');
        if (padLeft)
            sb.insert(0, endString);
        else
            sb.append(endString);
        return sb.toString();
    }

    public static int convertDigitStringToInt(String value)
    {
        // Empty, null or non-digit input such as "-5" gives 0, but an all-digit value beyond int
        // range, such as "9999999999", still makes parseInt throw NumberFormatException.
        return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)
                ? Integer.parseInt(value)
                : 0;
    }

	public static void main(String[] args) throws Exception
    {
		System.out.println(padRight("Howto", 20) + "*");
		System.out.println(padLeft("Howto", 25) + "*");
	}
}
