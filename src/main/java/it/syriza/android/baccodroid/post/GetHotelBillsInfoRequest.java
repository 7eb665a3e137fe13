/*
 * Holds a table number and a Device with plain accessors; there is no constructor, so both start
 * null.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

public class GetHotelBillsInfoRequest {

	private String TableNumber;
	private Device Device;

	public String getTableNumber() {
		return TableNumber;
	}

	public void setTableNumber(String tableNumber) {
		this.TableNumber = tableNumber;
	}

	public Device getDevice() {
		return Device;
	}

	public void setDevice(Device device) {
		Device = device;
	}

}
