/*
 * Holds one row of an order list: a quantity and a menu quantity kept as strings, a description
 * and an IDSottoConto value.
 */
package it.syriza.android.baccodroid.post;

public class OrderList {

	private String Qta;
	private String QtaMenu;
	private String Descrizione;
	private int IDSottoConto;
	
	public OrderList() {
		
	}
	
	/**
	 * QtaMenu stays null and IDSottoConto stays 0 unless set afterwards.
	 */
	public OrderList(String qta, String descrizione) {
		setQta(qta);
		setDescrizione(descrizione);
	}

	public String getQta() {
		return Qta;
	}

	public void setQta(String qta) {
		Qta = qta;
	}

	public String getQtaMenu() {
		return QtaMenu;
	}

	public void setQtaMenu(String qtaMenu) {
		QtaMenu = qtaMenu;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}

	public int getIDSottoConto() {
		return IDSottoConto;
	}
	
	public void setIDSottoConto(int idSottoConto) {
		IDSottoConto = idSottoConto;
	}	
	
}
