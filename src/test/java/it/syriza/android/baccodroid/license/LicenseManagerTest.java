/*
 * Checks LicenseManager's two refusal results: a running server that does not license this device,
 * and a stopped server that gives no answer at all.
 */
package it.syriza.android.baccodroid.license;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.syriza.android.baccodroid.AppTest;
import it.syriza.android.baccodroid.TestSupport;
import it.syriza.android.library.Device;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest extends AppTest {

    @Test
    public void licenceServerRefusesTheDevice() {
        LicenseManager manager = new LicenseManager("127.0.0.1", server.port(), 5, 5);
        assertEquals(LicenseManager.DeviceLicenseResultEnum.ko_device_not_licensed,
                manager.checkDeviceLicence(Device.GetDeviceInfo(TestSupport.app())));
    }

    @Test
    public void noServerIsNoAnswer() {
        // The port is read before stopping so that the manager is pointed at an address where
        // nothing listens.
        int port = server.port();
        server.stop();
        LicenseManager manager = new LicenseManager("127.0.0.1", port, 1, 1);
        assertEquals(LicenseManager.DeviceLicenseResultEnum.ko_no_response,
                manager.checkDeviceLicence(Device.GetDeviceInfo(TestSupport.app())));
    }
}
