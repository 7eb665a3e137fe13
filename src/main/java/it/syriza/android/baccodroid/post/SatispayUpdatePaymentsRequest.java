/*
 * Request that applies one Action string to a batch of payments listed by id in PaymentIds, on
 * behalf of a Device; all three start null.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

import java.util.List;

public class SatispayUpdatePaymentsRequest {

    private Device Device;
    private String Action;
    private List<String> PaymentIds;

    public SatispayUpdatePaymentsRequest(){}

    public it.syriza.android.library.Device getDevice() {
        return Device;
    }

    public void setDevice(it.syriza.android.library.Device device) {
        Device = device;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public List<String> getPaymentIds() {
        return PaymentIds;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to that list show
     * up in this request.
     */
    public void setPaymentIds(List<String> paymentIds) {
        PaymentIds = paymentIds;
    }
}
