/*
 * Holds a selection group's code, description, maximum quantity and a portions flag. The full
 * constructor takes the flag as an int and turns it into a boolean.
 */
package it.syriza.android.baccodroid.dbclass;

public class GruppiSceltaSubArticoli {
	private int Codice;
	private String Descrizione;
	private int MaxQta;
	private boolean UsaPorzioni;
	
	public GruppiSceltaSubArticoli(){
		
	}
	
	/**
	 * usaPorzioni 0 gives false, and any other value, such as 1 or -1, gives true.
	 */
	public GruppiSceltaSubArticoli(int codice, String descrizione, int maxQta, int usaPorzioni) {
		this.setCodice(codice);
		this.setDescrizione(descrizione);
		this.setMaxQta(maxQta);
		this.setUsaPorzioni(usaPorzioni==0?false:true);
	}

	public int getCodice() {
		return Codice;
	}

	public void setCodice(int codice) {
		Codice = codice;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}

	public int getMaxQta() {
		return MaxQta;
	}

	public void setMaxQta(int maxQta) {
		MaxQta = maxQta;
	}

	/**
	 * Returns the value set either by the int conversion in the constructor or by setUsaPorzioni.
	 */
	public boolean getusaPorzioni() {
		return UsaPorzioni;
	}

	public void setUsaPorzioni(boolean usaPorzioni) {
		UsaPorzioni = usaPorzioni;
	}
	
	
}
