/*
 * Holds a preparation note as a numeric code with a description. Equality and hashing use only the
 * code, so two notes with the same code but different text count as one entry in sets and list
 * lookups.
 */
package it.syriza.android.baccodroid.dbclass;

public class PreparationNote {
	
	private int Code;
	private String Description1;
	
	public int getCode() {
		return Code;
	}
	
	public void setCode(int code) {
		Code = code;
	}
	
	public String getDescription1() {
		return Description1;
	}
	
	public void setDescription1(String description1) {
		Description1 = description1;
	}
	
	public PreparationNote() {
		
	}

	public PreparationNote(int code, String description1) {
		setCode(code);
		setDescription1(description1);
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PreparationNote)) return false;
		PreparationNote that = (PreparationNote)o;
		return this.Code == that.getCode();
	}
	
	@Override
	public int hashCode() {
		return Code;		
	}
	
	
}
