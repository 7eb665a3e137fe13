/*
 * Holds three int fields and two string fields with plain accessors and no constructor, so the
 * ints start at 0 and the strings at null.
 */
package it.syriza.android.baccodroid.post;

public class GetProductListGiacenzeRequest {
	
	private int Code;
	
	public int getGruppoGiacenza() {
		return GruppoGiacenza;
	}
	public void setGruppoGiacenza(int gruppoGiacenza) {
		GruppoGiacenza = gruppoGiacenza;
	}
	public int getGiacenza() {
		return Giacenza;
	}
	public void setGiacenza(int giacenza) {
		Giacenza = giacenza;
	}
	public int getCode() {
		return Code;
	}
	public void setCode(int code) {
		Code = code;
	}
	public String getDescArticolo() {
		return DescArticolo;
	}
	public void setDescArticolo(String descArticolo) {
		DescArticolo = descArticolo;
	}
	public String getTipo() {
		return Tipo;
	}
	public void setTipo(String tipo) {
		Tipo = tipo;
	}
	/**
	 * These fields are declared after the accessors that use them; Java allows this, so moving
	 * them does not change behavior.
	 */
	private String DescArticolo;
	private String Tipo;
	private int GruppoGiacenza;
	private int Giacenza;
	
}
