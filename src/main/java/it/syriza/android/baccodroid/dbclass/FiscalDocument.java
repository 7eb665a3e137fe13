/*
 * Holds a fiscal document kind as a code, a type string and a description, with no checks.
 */
package it.syriza.android.baccodroid.dbclass;

public class FiscalDocument {
	private String Type;
	private String Description;
	private int Code;
	
	public FiscalDocument() {
		
	}
	
	/**
	 * The arguments run code, type, description, which is not the order the fields are declared
	 * in.
	 */
	public FiscalDocument(int code, String type, String description) {
		this.setCode(code);
		this.setType(type);
		this.setDescription(description);
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		this.Type = type;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}
	
}
