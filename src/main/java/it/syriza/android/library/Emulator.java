/*
 * Reports whether the app seems to run on an emulator, returning true when any of four Build
 * fields matches a generic or SDK image pattern.
 */
package it.syriza.android.library;

import android.os.Build;

public class Emulator {
    public static boolean isEmulator() {
        return Build.PRODUCT != null && (Build.PRODUCT.equals("sdk") || Build.PRODUCT.contains("_sdk") || Build.PRODUCT.contains("sdk_")) ||
                Build.MANUFACTURER != null && Build.MANUFACTURER.equals("unknown") ||
                Build.BRAND != null && Build.BRAND.startsWith("generic") ||
                Build.DEVICE != null && Build.DEVICE.startsWith("generic");
    }
}
