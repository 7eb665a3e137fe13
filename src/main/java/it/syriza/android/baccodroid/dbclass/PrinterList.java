/*
 * Holds one printer record: an integer ID, a name and a type string, filled through the setters or
 * the three-argument constructor.
 */
package it.syriza.android.baccodroid.dbclass;

public class PrinterList {
	
	private int IDStampante;
	private String NomeStampante;
	private String TipoStampante;
	
	public int getIDStampante() {
		return IDStampante;
	}
	
	public void setIDStampante(int iDStampante) {
		IDStampante = iDStampante;
	}
	
	public String getNomeStampante() {
		return NomeStampante;
	}
	
	public void setNomeStampante(String nomeStampante) {
		NomeStampante = nomeStampante;
	}
	
	public String getTipoStampante() {
		return TipoStampante;
	}
	
	public void setTipoStampante(String tipoStampante) {
		TipoStampante = tipoStampante;
	}
	
	public PrinterList() {
		
	}
	
	/**
	 * The parameter names match the fields, but each value goes through its setter, so the fields
	 * are set; the argument order is ID, name, type.
	 */
	public PrinterList(int idStampante, String NomeStampante, String TipoStampante) {
		setIDStampante(idStampante);
		setNomeStampante(NomeStampante);
		setTipoStampante(TipoStampante);
	}
	
}
