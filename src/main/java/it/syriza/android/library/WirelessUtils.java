/*
 * Reads and switches the device's Bluetooth and Wi-Fi radios, and reports the Wi-Fi MAC and IPv4
 * address. Each setter first calls the matching state check and toggles the radio only when that
 * check reports the other state. isWiFiOn reads Emulator and NetworkUtils state, which can make it
 * report Wi-Fi as on without asking WifiManager.
 */
package it.syriza.android.library;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class WirelessUtils {
    private WirelessUtils()
    {}

    public static boolean isBlueToothOn()
    {
        boolean blnResult = false;
        // getDefaultAdapter returns null on devices without Bluetooth, and that case is reported
        // as off.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null)
        {
            blnResult = bluetoothAdapter.isEnabled();
        }

        return blnResult;
    }

    public static void setBlueToothOn()
    {
        if (!isBlueToothOn())
        {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null)
            {
                bluetoothAdapter.enable();
            }
        }
    }

    public static void setBlueToothOff()
    {
        if (isBlueToothOn())
        {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter != null)
            {
                bluetoothAdapter.disable();
            }
        }
    }

    public static boolean isWiFiOn(Context context)
    {
        // Starts at true, so Wi-Fi counts as on when Emulator.isEmulator() is true, when
        // NetworkUtils.DeviceIPV4DetectMode is set, or when either interface name is non-empty.
        // WifiManager is asked only when none of these applies, and then both of its checks must
        // pass.
        boolean blnResult = true;

        if (!Emulator.isEmulator() && !NetworkUtils.DeviceIPV4DetectMode)
        {
            if (NetworkUtils.DeviceIPV4Interface.isEmpty() && NetworkUtils.DeviceIPV6Interface.isEmpty())
            {
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null)
                {
                    boolean blnWifiEnabled = wifiManager.isWifiEnabled();
                    boolean blnConnected = wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;

                    blnResult = blnWifiEnabled && blnConnected;
                }
                else
                {
                    blnResult = false;
                }
            }
        }

        return blnResult;
    }

    public static void setWiFiOn(Context context)
    {
        // When isWiFiOn answers true from the emulator or NetworkUtils settings alone, the radio
        // is left as it is.
        if (!isWiFiOn(context))
        {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null)
            {
                wifiManager.setWifiEnabled(true);
            }
        }
    }

    public static void setWiFiOff(Context context)
    {
        // This relies on the same isWiFiOn result, so a true answer that came from the
        // NetworkUtils settings still leads to setWifiEnabled(false).
        if (isWiFiOn(context))
        {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null)
            {
                wifiManager.setWifiEnabled(false);
            }
        }
    }

    public static String getWiFiMacAddress(Context context)
    {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null)
            return "";

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null)
            return "";

        // A missing manager, missing connection info and a null MAC all give an empty string.
        String strResult = wifiInfo.getMacAddress();
        if (strResult == null)
            strResult = "";
        return strResult;
    }

    public static String getWiFiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null)
            return "0.0.0.0";

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (wifiInfo == null)
            return "0.0.0.0";

        int ip = wifiInfo.getIpAddress();
        String ipString = Formatter.formatIpAddress(ip);
        return ipString;
    }
}
