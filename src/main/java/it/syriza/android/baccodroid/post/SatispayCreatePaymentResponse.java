/*
 * Response to a payment creation: a code identifier string and a nested SatispayPayment object,
 * each null until set.
 */
package it.syriza.android.baccodroid.post;

public class SatispayCreatePaymentResponse {

    private String CodeIdentifier;
    private SatispayPayment Payment;

    public SatispayCreatePaymentResponse() {

    }

    public String getCodeIdentifier() {
        return CodeIdentifier;
    }

    public void setCodeIdentifier(String codeIdentifier) {
        CodeIdentifier = codeIdentifier;
    }

    public SatispayPayment getPayment() {
        return Payment;
    }

    public void setPayment(SatispayPayment payment) {
        Payment = payment;
    }
}
