/*
 * Holds a table number, a waiter code and a Device, with plain accessors.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

public class AskIncTableRequest {
	private String TableNumber;
	private Device Device;
	private int WaiterCode;
	
	/**
	 * Only the table number and waiter code get defaults; Device stays null until setDevice is
	 * called.
	 */
	public AskIncTableRequest() {
		super();
		this.setTableNumber("");
		this.setWaiterCode(0);
	}

	public String getTableNumber() {
		return TableNumber;
	}

	public void setTableNumber(String tableNumber) {
		TableNumber = tableNumber;
	}

	public Device getDevice() {
		return Device;
	}

	public void setDevice(Device device) {
		Device = device;
	}

	public int getWaiterCode() {
		return WaiterCode;
	}

	public void setWaiterCode(int waiterCode) {
		WaiterCode = waiterCode;
	}
	
	
	
}
