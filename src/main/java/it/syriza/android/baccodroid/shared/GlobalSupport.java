/*
 * Shared static state and helpers for pricing, server version checks and window display. It holds
 * process-wide values such as the device profile settings, the temporary charge list in use and
 * the server versions, which other classes read directly. Price helpers pick a charge list from
 * the billing customer type and code, then query the local database through a BaccoDBAdapter that
 * each call opens and closes itself, in demo mode when DevicePreferencies.DemoMode is set.
 * roundPrice and getChargeListCodeInUse read gDeviceProfileSettings, so it must be set before they
 * run.
 */
package it.syriza.android.baccodroid.shared;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;

import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.DeviceProfileSettings;
import it.syriza.android.baccodroid.dbclass.PreparationNote;
import it.syriza.android.baccodroid.dbclass.ScheduledChargeList;
import it.syriza.android.library.ApplicationVersion;

import java.util.GregorianCalendar;

public class GlobalSupport {

    public static final String TAG = "BaccoDroid";
    public static int gTipoServizio;
    public static int gMaxNumVoceOnLockTable = Integer.MAX_VALUE;
    public static final String MinVersionWCFLibrary = "24.05.21.01";
    public static final byte NMAX_MODIFICATIONS = 8;

    public static ApplicationVersion gMobileServerVersion;
    public static ApplicationVersion gWcfServiceVersion;
    /**
     * Together with the three constants below, sets the minimum mobile server version to
     * 1.0.0.113.
     */
    public static final int BMS_MIN_MAJOR = 1;
    public static final int BMS_MIN_MINOR = 0;
    public static final int BMS_MIN_BUILD = 0;
    public static final int BMS_MIN_REVISION = 113;

    /**
     * -1 means no temporary charge list, and getPrice then works one out on each call.
     */
    public static int gListinoTempInUso = -1;
    public static int gLastPocketBarUtilizzato = -1;

    public static Drawable bg;

    public static DeviceProfileSettings gDeviceProfileSettings;


    public static void setWindowFullScreen(Window window) {
        View decorView = window.getDecorView();
        // Only the fullscreen flag is set, replacing any other system UI flags on the decor view.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    public static void setActionBarBackground(final Context context, ActionBar actionBar) {
    }




    public static double getPrice(int codArticle, double defaultPrice, String tipoClienteFatturazione, int codClienteFatturazione, Context context, double defaultSecondPrice) {
        // A temporary list of 0 or more overrides the customer-based choice.
        int gListTmp = gListinoTempInUso;
        if (gListTmp < 0)
            gListTmp = GlobalSupport.getChargeListCodeInUse(tipoClienteFatturazione, codClienteFatturazione, context);

        // With no list (-1) the default price comes back unchanged: with gListinoTempInUso at -1
        // and no list found, a default of 3.5 returns 3.5.
        if (gListTmp > -1) {
            BaccoDBAdapter mdb;
            mdb = new BaccoDBAdapter(context, DevicePreferencies.DemoMode);
            mdb.openForWrite();
            // The list code is narrowed to short, so it must fit that range.
            defaultPrice = mdb.queryPriceFromChargeListByProductCode((short) gListTmp, codArticle, defaultPrice, defaultSecondPrice);
            mdb.close();
        }

        return defaultPrice;
    }

    // Returns the charge list code to use, or -1 when none applies
    public static int getChargeListCodeInUse(String tipoClienteFatturazione, int codClienteFatturazione, Context context) {
        int listino_in_uso = gDeviceProfileSettings.getGeneralChargeListBase();
        String codChargeList = gDeviceProfileSettings.getGeneralChargeListAuto();

        // A blank type keeps the profile's automatic code, "P" uses the customer code as a
        // scheduled list code, and any other type forces "-1" so only the else branch applies; the
        // type must not be null.
        if (!tipoClienteFatturazione.equals("")) {
            if (tipoClienteFatturazione.equals("P"))
                codChargeList = String.valueOf(codClienteFatturazione);
            else
                codChargeList = String.valueOf(-1);
        }

        BaccoDBAdapter mdb;
        // The code string must be numeric or parseInt throws; a value above 32767 passes here but
        // fails in parseShort.
        if (Integer.parseInt(codChargeList) > 0) {
            short code = Short.parseShort(codChargeList);
            mdb = new BaccoDBAdapter(context, DevicePreferencies.DemoMode);
            mdb.openForWrite();
            ScheduledChargeList scheduledChargeList = mdb.querySingleScheduledChargeListByScheduledChargeListCodeAndDate(code,
                    new GregorianCalendar());
            mdb.close();
            // A scheduled list that is not valid today gives -1, with no fallback to the base
            // list.
            if (scheduledChargeList != null)
                return scheduledChargeList.getChargeListCode();
        } else {
            // Type "T" with code 4 sets codChargeList to "-1" and returns 4 here; type "" with
            // automatic code "0" and base list 2 returns 2, while type "L" never takes the base
            // list.
            if (tipoClienteFatturazione.equals("T"))
                return codClienteFatturazione;
            if (listino_in_uso != -1 && !tipoClienteFatturazione.equals("L"))
                return listino_in_uso;
        }
        return -1;
    }

    public static double getPriceSubArticolo(int codArticolo, int codSubArticolo, int valoreSwapIdx, Context context) {
        double price = 0.0;

        BaccoDBAdapter mdb;
        mdb = new BaccoDBAdapter(context, DevicePreferencies.DemoMode);
        mdb.openForWrite();
        price = mdb.getPriceSubArticolo(codArticolo, codSubArticolo, valoreSwapIdx);
        mdb.close();

        return price;
    }

    public static boolean getSubArticoloConPrezzoMedioComp(int codiceSubArticolo, Context context) {
        boolean b = false;

        BaccoDBAdapter mdb;
        mdb = new BaccoDBAdapter(context, DevicePreferencies.DemoMode);
        mdb.openForWrite();
        b = mdb.getSubArticoloPrezzoMedioComp(codiceSubArticolo);
        mdb.close();

        return b;
    }

    public static String getDescriptionNote(int barcode, Context context) {
        String str = "";

        BaccoDBAdapter mdb;
        mdb = new BaccoDBAdapter(context, DevicePreferencies.DemoMode);
        mdb.openForWrite();
        PreparationNote note = mdb.querySinglePreparationNote(barcode);

        mdb.close();

        // With no note for the barcode the result is an empty string.
        if (note != null) {
            str = note.getDescription1();
        }
        return str;
    }
	

    public static boolean checkBaccoMobileServerVersionCompatibility(ApplicationVersion server_version) {

        if (server_version == null)
            return false;

        if (server_version.getMajor() > BMS_MIN_MAJOR)
            return true;
        if (server_version.getMajor() < BMS_MIN_MAJOR)
            return false;
        if (server_version.getMinor() > BMS_MIN_MINOR)
            return true;
        if (server_version.getMinor() < BMS_MIN_MINOR)
            return false;
        if (server_version.getBuild() > BMS_MIN_BUILD)
            return true;
        if (server_version.getBuild() < BMS_MIN_BUILD)
            return false;

        return (server_version.getRevision() >= BMS_MIN_REVISION);

    }

    public static boolean isInDebugMode(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get("debug");
            // True only when the manifest meta-data entry "debug" reads "1"; a
            // NameNotFoundException gives false.
            return value.toString().equals("1");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    public static double roundPrice(double price){

        double roundPrice;

        int mod = gDeviceProfileSettings.getGeneralRoundingArrangement();

        double roundingLimit =  gDeviceProfileSettings.getGeneralRoundingLim();

        // Adds mod percent of one step, then truncates to whole steps toward zero: price 12.34,
        // step 0.5, mod 50 gives 24.68 + 0.5 = 25.18, then 25, then 12.5; with mod 0 the same
        // price gives 12.0.
        roundPrice = ((int)(price / roundingLimit + (( (double) mod) / 100))) * roundingLimit;

        return roundPrice;
    }
}
