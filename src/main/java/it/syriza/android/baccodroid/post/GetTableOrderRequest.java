/*
 * Holds a table number, a card number, two integer IDs and a Device, with plain accessors.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

public class GetTableOrderRequest {
	private String TableNumber;
	private String CardNumber;
	private int TimeClassID;
	private int RoomLinkID;
	private Device Device;
	
	/**
	 * Strings start empty and IDs start at 0, but Device is not set here. It stays null until
	 * setDevice is called, so a caller that needs the device must set it after construction.
	 */
	public GetTableOrderRequest() {
		super();
		this.setTableNumber("");
		this.setCardNumber("");
		this.setTimeClassID(0);
		this.setRoomLinkID(0);
	}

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
		TableNumber = tableNumber;
	}

	public String getCardNumber() {
		return CardNumber;
	}

	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}

	public int getTimeClassID() {
		return TimeClassID;
	}

	public void setTimeClassID(int timeClassID) {
		TimeClassID = timeClassID;
	}

	public int getRoomLinkID() {
		return RoomLinkID;
	}

	public void setRoomLinkID(int roomLinkID) {
		RoomLinkID = roomLinkID;
	}
	

}
