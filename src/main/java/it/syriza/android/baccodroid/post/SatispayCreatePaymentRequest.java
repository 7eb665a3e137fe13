/*
 * Request for creating a Satispay payment: the requesting device plus the amount to charge, both
 * filled in after construction through setters.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

public class SatispayCreatePaymentRequest {

    private Device Device;
    /**
     * Stays 0.0 until setPaymentAmount is called.
     */
    private double PaymentAmount;

    public SatispayCreatePaymentRequest() {

    }

    public it.syriza.android.library.Device getDevice() {
        return Device;
    }

    public void setDevice(it.syriza.android.library.Device device) {
        Device = device;
    }

    public double getPaymentAmount() {
        return PaymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        PaymentAmount = paymentAmount;
    }
}
