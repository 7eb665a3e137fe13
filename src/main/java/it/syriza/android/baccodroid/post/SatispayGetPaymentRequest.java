/*
 * Request to fetch one Satispay payment, naming the device that asks and the payment by its string
 * Id; both start null.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

public class SatispayGetPaymentRequest {

    private Device Device;
    private String Id;

    public SatispayGetPaymentRequest(){}

    public it.syriza.android.library.Device getDevice() {
        return Device;
    }

    public void setDevice(it.syriza.android.library.Device device) {
        Device = device;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }
}
