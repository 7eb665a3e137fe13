/*
 * Plain holder for a table number, a waiter code and two flags, with getters and setters and no
 * logic.
 */
package it.syriza.android.baccodroid.post;

public class AskIncTableGoRequest {
	private String TableNumber;
	private int WaiterCode;
	private boolean ConfirmOperation;
	private boolean WithPrinting;
	
	/**
	 * Gives every field a defined start value (empty string, 0, false), so a new request never has
	 * a null table number.
	 */
	public AskIncTableGoRequest() {
		super();
		this.setTableNumber("");
		this.setWaiterCode(0);
		this.setConfirmOperation(false);
		this.setWithPrinting(false);
		
	}

	public String getTableNumber() {
		return TableNumber;
	}

	public void setTableNumber(String tableNumber) {
		TableNumber = tableNumber;
	}

	public int getWaiterCode() {
		return WaiterCode;
	}

	public void setWaiterCode(int waiterCode) {
		WaiterCode = waiterCode;
	}

	public boolean getConfirmOperation() {
		return ConfirmOperation;
	}

	public void setConfirmOperation(boolean confirmOperation) {
		ConfirmOperation = confirmOperation;
	}

	public boolean getWithPrinting() {
		return WithPrinting;
	} 

	public void setWithPrinting(boolean withPrinting) {
		WithPrinting = withPrinting;
	}
	
	
	
}
