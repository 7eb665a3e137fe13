/*
 * Holds three text fields and two int flags, each with a plain accessor; unlike its serializable
 * neighbours, this class does not implement Serializable.
 */
package it.syriza.android.baccodroid.dbclass;

public class TipiPagamenti {
	
	private String Sigla, Tipo, Descrizione;
	/**
	 * Both flags are plain ints with no range check, so whatever value is passed in is stored as
	 * it is.
	 */
	private int ContantiFlag, DestFisc;

	public TipiPagamenti() {
		//EMPTY
	}
	
	/**
	 * Sets all five fields through the public setters; the empty constructor instead leaves the
	 * strings null and both flags 0.
	 */
	public TipiPagamenti(String sigla, String tipo, String descr, int flagC, int flagDF) {
		setSigla(sigla);
		setTipo(tipo);
		setDescrizione(descr);
		setContantiFlag(flagC);
		setDestFisc(flagDF);
	}

	public String getSigla() {
		return Sigla;
	}

	public void setSigla(String sigla) {
		this.Sigla = sigla;
	}

	public String getTipo() {
		return Tipo;
	}

	public void setTipo(String tipo) {
		this.Tipo = tipo;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.Descrizione = descrizione;
	}

	public int getContantiFlag() {
		return ContantiFlag;
	}

	public void setContantiFlag(int contantiFlag) {
		this.ContantiFlag = contantiFlag;
	}

	public int getDestFisc() {
		return DestFisc;
	}

	public void setDestFisc(int destFisc) {
		this.DestFisc = destFisc;
	}
}
