/*
 * Reads the version code or version name of an installed package from PackageManager. When the
 * package is not found, it returns -1 for the code or an empty string for the name.
 */
package it.syriza.android.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils
{
    /**
     * @param context
     * @return version code of the package containing classType, or -1 if not found
     */
    public static int getVersionCode(Context context, Class classType)
    {
        int versionCode = -1;

        try
        {
            // The ComponentName(Context, Class) constructor takes its package from the context,
            // not from classType, so the lookup is for the caller's own package name.
            ComponentName comp = new ComponentName(context, classType);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = pinfo.versionCode;
        }

        catch (PackageManager.NameNotFoundException e)
        {
        }

        return versionCode;
    }

    /**
     * @param context
     * @return current pakage version name
     */
    public static String getVersionName(Context context, Class classType)
    {
        String versionName = "";

        try
        {
            ComponentName comp = new ComponentName(context, classType);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), PackageManager.GET_META_DATA);
            // versionName is copied from PackageInfo without a check, so the "" default applies
            // only on the not-found path.
            versionName = pinfo.versionName;
        }

        catch (PackageManager.NameNotFoundException e)
        {
        }

        return versionName;
    }

    private VersionUtils()
    {}
}
