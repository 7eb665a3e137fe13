/*
 * Process-wide, mutable settings kept in public static fields that other classes read and write
 * directly, such as the server address, JSON port and timeouts that TableStatusService reads each
 * time it builds a request.
 */
package it.syriza.android.baccodroid.shared;

import it.syriza.android.baccodroid.fragment.PosSettingsFragment;
import it.syriza.android.baccodroid.fragment.SettingsFragment;

public class DevicePreferencies {
    /**
     * ServerIP and the POS payment fields start from the settings fragments' default constants;
     * the ports and timeouts start at 0 until something assigns them.
     */
    public static String ServerIP = SettingsFragment.SERVERIP_PREF_DEFAULT;
    public static int JsonPort;
    public static int StreamPort;
    public static int ReadTimeoutPref;
    public static int ConnTimeoutPref;
    public static int CodeGroupeAllArticle =-999;
    public static boolean IsMultiLineItemBillGrid;
    public static boolean IsMultiLineItemListMenu;
    public static boolean IsScreenOrientationPortrait;
    public static String LogDirectory;
    public static boolean DemoMode;
    public static boolean IsLogEnabled;
    public static String SyncroAutoStart = "A";
    public static String VisuaAllGroupe;
    public static String PosPaymentPosName = PosSettingsFragment.POS_PAYMENT_POS_NAME_PREF_Default;
    public static String PosPaymentEcrId = PosSettingsFragment.POS_PAYMENT_POS_ECRID_PREF_Default;
    public static Boolean PosPaymentAllowCustomAmount = PosSettingsFragment.POS_PAYMENT_ALLOWCUSTOMAMOUNT_PREF_Default;
    public static String IPExtensionsChooseForcedIPInterface = "A";
    public static String IPExtensionsIPV4InterfaceName = "";
    public static String IPExtensionsIPV6InterfaceName = "";
}
