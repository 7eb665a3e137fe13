/*
 * Holds a Device and a table number with plain accessors; both start null because no constructor
 * sets them.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

public class GetMaxNumVoceTableRequest {
	
	private Device Device;
	private String TableNumber;
	
	public Device getDevice() {
		return Device;
	}
	public void setDevice(Device device) {
		Device = device;
	}

	public String getTableNumber() {
		return TableNumber;
	}

	public void setTableNumber(String tableNumber) {
		this.TableNumber = tableNumber;
	}
	

}
