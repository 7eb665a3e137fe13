/*
 * Pairs an int ID with a description text; the two-argument constructor assigns both through the
 * setters.
 */
package it.syriza.android.baccodroid.dbclass;

public class TipiServizi {

	private int ID;
	private String Descrizione;
	
	public TipiServizi() {
		//EMPTY
	}
	
	public TipiServizi(int id, String descr) {
		setID(id);
		setDescrizione(descr);
	}
	
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}
}
