/*
 * Pairs a macro group code with its description. Both fields are stored unchanged.
 */
package it.syriza.android.baccodroid.dbclass;

public class MacroGroup {
	private int Codice;
	private String Descrizione;
	
	public MacroGroup(){
		
	}
	
	public MacroGroup(int codice, String descrizione) {
		this.setCodice(codice);
		this.setDescrizione(descrizione);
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
	
	
}
