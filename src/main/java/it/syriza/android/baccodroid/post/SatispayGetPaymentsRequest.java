/*
 * Request to list Satispay payments for a device, filtered by a Status string; both fields start
 * null.
 */
package it.syriza.android.baccodroid.post;

public class SatispayGetPaymentsRequest {

    private it.syriza.android.library.Device Device;
    private String Status;

    public SatispayGetPaymentsRequest() {}

    public it.syriza.android.library.Device getDevice() {
        return Device;
    }

    public void setDevice(it.syriza.android.library.Device device) {
        Device = device;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
