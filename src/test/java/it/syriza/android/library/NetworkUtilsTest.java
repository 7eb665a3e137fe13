/*
 * Checks NetworkUtils' IPv6 recognition of bare, bracketed and zoned addresses and its stripping
 * of brackets and zone, then compares its interface lists with the JDK's NetworkInterface view of
 * this machine, so the second test depends on a loopback interface bound to 127.0.0.1.
 */
package it.syriza.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.List;

/** The address rules the app's HTTP code rests on (bracketed URLs and Host headers for IPv6 servers), and this machine's interfaces. */
public class NetworkUtilsTest {

    @Test
    public void ipv6AddressForms() {
        assertTrue(NetworkUtils.IsIPV6Address("fe80::1"));
        assertTrue(NetworkUtils.IsIPV6Address("[2001:db8::5]"));
        assertTrue(NetworkUtils.IsIPV6Address("[fe80::1%wlan0]"));
        assertFalse(NetworkUtils.IsIPV6Address("127.0.0.1"));
        // A host and port joined by one colon must not pass as an IPv6 address.
        assertFalse(NetworkUtils.IsIPV6Address("server:10034"));
        // Null gives false rather than an exception.
        assertFalse(NetworkUtils.IsIPV6Address(null));
        assertEquals("fe80::1", NetworkUtils.GetIPV6HostAddressWithoutInterface("[fe80::1%wlan0]"));
        assertEquals("2001:db8::5", NetworkUtils.GetIPV6HostAddressWithoutInterface("2001:db8::5"));
    }

    @Test
    public void enumInterfacesGivesThisMachinesInterfaces() throws Exception {
        // The loopback interface name is looked up through the JDK instead of being written into
        // the test.
        String loopback = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")).getName();
        List<String> ipv4 = NetworkUtils.EnumIPV4Intefaces();
        assertTrue(ipv4 + " lacks " + loopback, ipv4.contains(loopback));
        for (String name : ipv4) assertTrue(NetworkInterface.getByName(name).isUp());
        assertEquals("127.0.0.1", NetworkUtils.GetMyIPV4Address(loopback));
        // This loop passes trivially when no interface has an IPv6 address.
        for (String name : NetworkUtils.EnumIPV6Intefaces()) assertTrue(NetworkUtils.IsIPV6Address(NetworkUtils.GetMyIPV6Address(name)));
    }
}
