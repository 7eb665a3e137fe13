package it.syriza.android.library;

import com.google.common.net.InetAddresses;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Network interfaces and IP addresses of the device, read from java.net.NetworkInterface.
 */
public class NetworkUtils {
    // ==== Impostazioni (MainActivity.RefreshDeviceData) ====
    // Indirizzo rilevato dall'ultima GetMyIPV4Address/GetMyIPV6Address: HttpLibrary lo usa come indirizzo locale
    // ("0.0.0.0" o "::" = l'interfaccia indicata non ha un indirizzo, la chiamata non viene fatta)
    public static String DeviceIPAddress = "";
    // Primo indirizzo IPV4 disponibile invece di quello del WiFi
    public static boolean DeviceIPV4DetectMode = false;
    // Nome dell'interfaccia IPV4 scelta ("" = nessuna)
    public static String DeviceIPV4Interface = "";
    // Nome dell'interfaccia IPV6 scelta ("" = nessuna), usato anche come scope id (%nome)
    public static String DeviceIPV6Interface = "";

    /**
     * @param address indirizzo, anche tra parentesi quadre e/o con l'interfaccia (es. "[fe80::1%wlan0]")
     * @return true se l'indirizzo è un IPV6 letterale
     */
    public static boolean IsIPV6Address(String address) {
        if (address == null)
            return false;
        String ip = GetIPV6HostAddressWithoutInterface(address);
        return ip.indexOf(':') >= 0 && InetAddresses.isInetAddress(ip);
    }

    /**
     * Toglie le parentesi quadre e l'interfaccia (scope id): "[fe80::1%wlan0]" diventa "fe80::1".
     */
    public static String GetIPV6HostAddressWithoutInterface(String address) {
        String ip = address.trim();
        if (ip.startsWith("[") && ip.endsWith("]"))
            ip = ip.substring(1, ip.length() - 1);
        int scope = ip.indexOf('%');
        if (scope >= 0)
            ip = ip.substring(0, scope);
        return ip;
    }

    /**
     * @return i nomi delle interfacce attive con almeno un indirizzo IPV4, nell'ordine del sistema
     */
    public static List<String> EnumIPV4Intefaces() throws SocketException {
        return enumInterfaces(Inet4Address.class);
    }

    /**
     * @return i nomi delle interfacce attive con almeno un indirizzo IPV6, nell'ordine del sistema
     */
    public static List<String> EnumIPV6Intefaces() throws SocketException {
        return enumInterfaces(Inet6Address.class);
    }

    /**
     * @return il primo indirizzo IPV4 di un'interfaccia attiva, preferendo quelle diverse dal loopback; "0.0.0.0" se non ce ne sono
     */
    public static String GetMyIPV4Address() throws SocketException {
        String loopback = null;
        for (NetworkInterface ni : interfaces()) {
            InetAddress address = firstAddress(ni, Inet4Address.class);
            if (address == null)
                continue;
            if (!ni.isLoopback()) {
                DeviceIPAddress = address.getHostAddress();
                return DeviceIPAddress;
            }
            if (loopback == null)
                loopback = address.getHostAddress();
        }
        DeviceIPAddress = loopback != null ? loopback : "0.0.0.0";
        return DeviceIPAddress;
    }

    /**
     * @param iface nome dell'interfaccia
     * @return il suo indirizzo IPV4, "0.0.0.0" se non ne ha (o non esiste)
     */
    public static String GetMyIPV4Address(String iface) throws SocketException {
        NetworkInterface ni = NetworkInterface.getByName(iface);
        InetAddress address = ni != null ? firstAddress(ni, Inet4Address.class) : null;
        DeviceIPAddress = address != null ? address.getHostAddress() : "0.0.0.0";
        return DeviceIPAddress;
    }

    /**
     * @param iface nome dell'interfaccia
     * @return il suo indirizzo IPV6 (un globale prima di un link-local, con "%interfaccia" se link-local), "::" se non ne ha
     */
    public static String GetMyIPV6Address(String iface) throws SocketException {
        NetworkInterface ni = NetworkInterface.getByName(iface);
        InetAddress address = null;
        if (ni != null) {
            for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                if (!(a instanceof Inet6Address))
                    continue;
                if (!a.isLinkLocalAddress()) {
                    address = a;
                    break;
                }
                if (address == null)
                    address = a;
            }
        }
        if (address == null)
            DeviceIPAddress = "::";
        else if (address.isLinkLocalAddress())
            DeviceIPAddress = GetIPV6HostAddressWithoutInterface(address.getHostAddress()) + "%" + iface;
        else
            DeviceIPAddress = GetIPV6HostAddressWithoutInterface(address.getHostAddress());
        return DeviceIPAddress;
    }

    private static List<String> enumInterfaces(Class<? extends InetAddress> family) throws SocketException {
        List<String> names = new ArrayList<>();
        for (NetworkInterface ni : interfaces()) {
            if (firstAddress(ni, family) != null)
                names.add(ni.getName());
        }
        return names;
    }

    private static List<NetworkInterface> interfaces() throws SocketException {
        List<NetworkInterface> list = new ArrayList<>();
        Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
        if (all != null) {
            for (NetworkInterface ni : Collections.list(all)) {
                if (ni.isUp())
                    list.add(ni);
            }
        }
        return list;
    }

    private static InetAddress firstAddress(NetworkInterface ni, Class<? extends InetAddress> family) {
        for (InetAddress a : Collections.list(ni.getInetAddresses())) {
            if (family.isInstance(a))
                return a;
        }
        return null;
    }
}
