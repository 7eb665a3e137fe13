package it.syriza.android.library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.SocketException;

/**
 * Describes this device: model name, identifier, IP address and application version.
 */
public class Device  {
    // ==== Costanti ====
    private final String Type = "2"; // Tipo Android

    // ==== Variabili membro ====
    private String Name;  // Nome della periferica
    private String MAC;   // Identificativo della periferica
    private ApplicationVersion Version; // Versione dell'applicazione
    private String IPAddress; // IPAddress

    // ==== Costruttori ====
    public Device() { }

    public Device(String name, String MAC, String ip, ApplicationVersion version) {
        setName(name);
        setMAC(MAC);
        setVersion(version);
        setIPAddress(ip);
    }

    // ==== Metodi statici ====
    /**
     * Funzione che recupera le informazioni del device
     * @param context Context
     * @return Device
     */
    public static Device GetDeviceInfo(Context context) {
        // Recupero l'IPAddress e il MACAddress
        String ipaddress = "";
        String macaddress = "";

        // Any of the three NetworkUtils settings switches address detection to NetworkUtils.
        // Below, DetectMode takes precedence over the IPv4 interface, and the IPv4 interface over
        // the IPv6 one.
        if (NetworkUtils.DeviceIPV4DetectMode || !NetworkUtils.DeviceIPV4Interface.isEmpty() || !NetworkUtils.DeviceIPV6Interface.isEmpty()) {
            // Se è attiva la modalità DeviceIPV4DetectMode oppure è indicata un'interfaccia IPV4 o IPV6, l'indirizzo viene ricavato da NetworkUtils
            try {
                if (NetworkUtils.DeviceIPV4DetectMode) {
                    ipaddress = NetworkUtils.GetMyIPV4Address();
                }
                else if (!NetworkUtils.DeviceIPV4Interface.isEmpty()) {
                    ipaddress = NetworkUtils.GetMyIPV4Address(NetworkUtils.DeviceIPV4Interface);
                }
                else if (!NetworkUtils.DeviceIPV6Interface.isEmpty()) {
                    ipaddress = NetworkUtils.GetMyIPV6Address(NetworkUtils.DeviceIPV6Interface);
                }
            } catch (SocketException e) {
                // On SocketException ipaddress stays "", and the identifier is still read below.
                e.printStackTrace();
            }

            // Come identificativo uso l'ANDROID_ID
            macaddress = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        else {
            // Altrimenti con il selettore interno
            ipaddress = WirelessUtils.getWiFiIpAddress(context);
            macaddress = WirelessUtils.getWiFiMacAddress(context);
        }
        // Controllo che MACAddress sia corretto
        macaddress = TextUtils.isEmpty(macaddress) ? "F8686F8D29CE" : macaddress.replace(":", "");

        // Recupero la versione del programma
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // pinfo is null only when NameNotFoundException was thrown above; the version is then 0.0.0.0.
        String itemsVersion = pinfo != null ? pinfo.versionName : "0";
        ApplicationVersion version = new ApplicationVersion(itemsVersion);

        // Inizializza il device
        Device device = new Device(Build.MODEL, Build.VERSION.SDK_INT >= 23 ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : macaddress, ipaddress, version);

        return device;
    }

    // ==== Accessors ====
    public String getName() {
        return Name;
    }
    public void setName(String name) {
        Name = name;
    }
    public String getMAC() {
        return MAC;
    }
    public void setMAC(String MAC) {
        this.MAC = MAC;
    }
    public String getType() {
        return Type;
    }
    public void setVersion(ApplicationVersion version) {
        Version = version;
    }
    public ApplicationVersion getVersion() {
        return Version;
    }
    public String getIPAddress() {
        return IPAddress;
    }
    public void setIPAddress(String IPAddress) {
        this.IPAddress = IPAddress;
    }
}
