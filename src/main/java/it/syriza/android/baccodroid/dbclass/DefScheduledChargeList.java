/*
 * Pairs a short code with a description, in the same shape as DefChargeList but as a separate
 * type. Nothing is validated.
 */
package it.syriza.android.baccodroid.dbclass;

public class DefScheduledChargeList {
	private short Code;
	private String Description;
	
	public DefScheduledChargeList() {
		
	}
	
	public DefScheduledChargeList(short code, String description) {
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
