/*
 * A single payment entry holding a quantity, a code, an amount and a unit currency value, set
 * through the constructor or the setters. The amounts are boxed Doubles: the empty constructor
 * leaves them null, so callers that unbox them need a null check.
 */
package it.syriza.android.baccodroid.dbclass;

public class Payment {
	private int PaymentQuantity;
	private String PaymentCode;
	private Double PaymentAmount;
	private Double PaymentUnitCurrencyValue;

	public Payment(){
	}
	
	/**
	 * Arguments are taken in the order amount, currency value, code, quantity, which differs from
	 * the field declaration order.
	 */
	public Payment(Double thePaymentAmount, Double thePaymentUnitCurrencyValue, String thePaymentCode, int thePaymentQuantity) {
        this.setPaymentAmount(thePaymentAmount);
        this.setPaymentUnitCurrencyValue(thePaymentUnitCurrencyValue);
        this.setPaymentCode(thePaymentCode);
        this.setPaymentQuantity(thePaymentQuantity);
    }

	public int getPaymentQuantity() {
		return this.PaymentQuantity;
	}

	public void setPaymentQuantity(int quantity){
	    this.PaymentQuantity = quantity;
    }

	public String getPaymentCode() {
		return this.PaymentCode;
	}

	public void setPaymentCode(String code){
	    this.PaymentCode = code;
    }

	public Double getPaymentAmount() {
		return this.PaymentAmount;
	}

	public void setPaymentAmount(Double amount){
	    this.PaymentAmount = amount;
    }

	public Double getPaymentUnitCurrencyValue() {
		return this.PaymentUnitCurrencyValue;
	}

	public void setPaymentUnitCurrencyValue(Double currencyValue){
	    this.PaymentUnitCurrencyValue = currencyValue;
    }
}
