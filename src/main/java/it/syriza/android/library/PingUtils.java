/*
 * Checks whether an address answers within one second (1000 ms). When
 * NetworkUtils.DeviceIPV6Interface is set, the device's IPv6 scope is first added to the address.
 * Any resolution or I/O failure gives false.
 */
package it.syriza.android.library;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingUtils {
    public static boolean ping(String ipAddress)
    {
        if (!NetworkUtils.DeviceIPV6Interface.isEmpty())
        {
            boolean blnBracket = false;

            // The brackets are removed before the scope is added and put back afterwards, so
            // "[fe80::1]" with interface wlan0 becomes "[fe80::1%wlan0]" rather than
            // "[fe80::1]%wlan0".
            if (ipAddress.startsWith("[") && ipAddress.endsWith("]"))
            {
                blnBracket = true;
                ipAddress = ipAddress.substring(1, ipAddress.length() - 1);
            }

            // Append the IPv6 scope id of the device interface
            ipAddress = ipAddress + "%" + NetworkUtils.DeviceIPV6Interface;

            if (blnBracket)
            {
                ipAddress = "[" + ipAddress + "]";
            }
        }

        InetAddress inetAddress = null;

        try
        {
            inetAddress = InetAddress.getByName(ipAddress);
        }

        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }

        if (inetAddress == null)
        {
            return false;
        }

        try
        {
            return inetAddress.isReachable(1000);
        }

        catch (IOException e)
        {
            return false;
        }
    }
}
