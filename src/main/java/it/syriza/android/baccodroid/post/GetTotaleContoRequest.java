/*
 * Holds a Device, a table number, two integer IDs, two flags and three discount values, with plain
 * accessors. The constructor sets nothing, so numbers start at 0, booleans at false and objects at
 * null.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

public class GetTotaleContoRequest {
	private Device Device;
	private String TableNumber;
	private int ContoSepID;
	private int IDAssociazioneCamera;
	/**
	 * Unlike the other fields this one is not private, so any class in the same package can read
	 * or write it without the accessors.
	 */
	boolean ConsideraScontoPrecedente;
	
	/**
	 * Value, code and percentage are three separate fields; no code here derives one from another
	 * or checks that only one is set.
	 */
	private double DiscountVal;
	private int DiscountCode;
	private double DiscountPerc;
	private boolean DocumentExtensionFlag;
	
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


	public int getContoSepID() {
		return ContoSepID;
	}


	public void setContoSepID(int contoSepID) {
		ContoSepID = contoSepID;
	}


	public int getIDAssociazioneCamera() {
		return IDAssociazioneCamera;
	}


	public void setIDAssociazioneCamera(int iDAssociazioneCamera) {
		IDAssociazioneCamera = iDAssociazioneCamera;
	}


	public boolean getConsideraScontoPrecedente() {
		return ConsideraScontoPrecedente;
	}


	public void setConsideraScontoPrecedente(boolean considerascontoprecedente) {
		ConsideraScontoPrecedente = considerascontoprecedente;
	}


	public boolean isDocumentExtensionFlag() {
		return DocumentExtensionFlag;
	}


	public void setDocumentExtensionFlag(boolean documentExtensionFlag) {
		DocumentExtensionFlag = documentExtensionFlag;
	}


	public GetTotaleContoRequest() {
		super();
	}


	public int getDiscountCode() {
		return DiscountCode;
	}


	public void setDiscountCode(int discountCode) {
		DiscountCode = discountCode;
	}


	public double getDiscountPerc() {
		return DiscountPerc;
	}


	public void setDiscountPerc(double discountPerc) {
		DiscountPerc = discountPerc;
	}


	public double getDiscountVal() {
		return DiscountVal;
	}


	public void setDiscountVal(double discountVal) {
		DiscountVal = discountVal;
	}



	
}
