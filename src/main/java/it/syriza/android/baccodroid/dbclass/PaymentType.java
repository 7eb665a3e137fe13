/*
 * A payment kind with a quantity, a code, a unit value and a unit currency value, plus three POS
 * fields that the constructor does not set. After either constructor the POS reference and ticket
 * are null and the POS type id is 0 until their setters are called. The unit values are boxed
 * Doubles and may be null, so unboxing them without a check can throw.
 */
package it.syriza.android.baccodroid.dbclass;

public class PaymentType {
	private int PaymentQuantity;
	private String PaymentCode;
	private Double PaymentUnitValue; 
	private Double PaymentUnitCurrencyValue;
	private String Payment_POS_TransactionReference;
	private int Payment_POS_TypeID;
	private String Payment_POS_Ticket;

	public PaymentType(){
	}
	
	/**
	 * Sets only the four non-POS fields. Unit value and unit currency value are adjacent Double
	 * parameters, so swapping them would still compile.
	 */
	public PaymentType(Double theUnitValue, Double theUnitCurrencyValue, String thePaymentCode, int thePaymentQuantity) {
        this.setPaymentUnitValue(theUnitValue);
        this.setPaymentUnitCurrencyValue(theUnitCurrencyValue);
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

	public Double getPaymentUnitValue() {
		return this.PaymentUnitValue;
	}

	public void setPaymentUnitValue(Double value){
	    this.PaymentUnitValue = value;
    }

	public Double getPaymentUnitCurrencyValue() {
		return this.PaymentUnitCurrencyValue;
	}

	public void setPaymentUnitCurrencyValue(Double currencyValue){
	    this.PaymentUnitCurrencyValue = currencyValue;
    }
    
	public String getPayment_POS_TransactionReference() {
		return this.Payment_POS_TransactionReference;
	}

	public void setPayment_POS_TransactionReference(String tx){
	    this.Payment_POS_TransactionReference = tx;
    }
    
	public int getPayment_POS_TypeID() {
		return this.Payment_POS_TypeID;
	}

	public void setPayment_POS_TypeID(int id){
	    this.Payment_POS_TypeID = id;
    }
    

	public String getPayment_POS_Ticket() {
		return this.Payment_POS_Ticket;
	}

	public void setPayment_POS_Ticket(String Ticket){
	    this.Payment_POS_Ticket = Ticket;
    }
    
}
