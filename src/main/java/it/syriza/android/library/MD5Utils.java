/*
 * Turns a string or byte array into the lowercase hex form of its MD5 digest. It hashes with
 * MessageDigest, then asHex writes each byte as two characters looked up in HEX_CHARS. An empty or
 * null string, or a missing algorithm, gives an empty string.
 */
package it.syriza.android.library;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    private MD5Utils()
    {
    }

    public static String md5(String s) {
        if (TextUtils.isEmpty(s))
            return "";

        return md5(s.getBytes());
    }

    public static String md5(byte[] b) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(b);
            String s = asHex(digest.digest());
            return s;
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
        return "";
    }

    private static String asHex(byte[] hash) {
        char[] buf = new char[hash.length * 2];
        int k = 0;
        for (int i = 0; i < hash.length; i++) {
            // The >>> shift binds before & 0xf, so the sign-extended high bits are masked off:
            // byte 0xA7 (-89) gives 0xA here and 0x7 below, which is "a7".
            buf[k++] = HEX_CHARS[hash[i] >>> 4 & 0xf];
            buf[k++] = HEX_CHARS[hash[i] & 0xf];
        }
        return new String(buf);
    }

    private final static char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
