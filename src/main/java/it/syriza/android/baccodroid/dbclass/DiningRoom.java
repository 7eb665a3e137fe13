/*
 * Holds a dining room's code, name, capacity and service type as plain fields, with nothing
 * checked or derived.
 */
package it.syriza.android.baccodroid.dbclass;

public class DiningRoom {
	private int Code;
	private String Name;
	private int Capacity;
	private int TipoServizio;
	
	public DiningRoom() {
		
	}
	
	/**
	 * Only code and name are set here; Capacity and TipoServizio stay 0 until their setters are
	 * called.
	 */
	public DiningRoom(int code, String name) {
		this.setCode(code);
		this.setName(name);
	}

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getCapacity() {
		return Capacity;
	}

	public void setCapacity(int capacity) {
		Capacity = capacity;
	}

	public int getTipoServizio() {
		return TipoServizio;
	}

	public void setTipoServizio(int tipoServizio) {
		TipoServizio = tipoServizio;
	}
	
	
}
