/*
 * Pairs a short code with a description, set together through the constructor or one at a time
 * through setters. Nothing is validated.
 */
package it.syriza.android.baccodroid.dbclass;

public class DefChargeList {
	private short Code;
	private String Description;
	
	public DefChargeList() {
		
	}
	
	/**
	 * An int argument needs an explicit cast to short.
	 */
	public DefChargeList(short code, String description) {
		this.setCode(code);
		this.setDescription(description);
	}

	public short getCode() {
		return Code;
	}

	public void setCode(short code) {
		Code = code;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}	
}
