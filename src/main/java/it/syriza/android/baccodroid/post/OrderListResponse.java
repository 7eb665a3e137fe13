/*
 * Pairs an integer quantity with a description; unlike OrderList, Qta is an int here, so it
 * defaults to 0.
 */
package it.syriza.android.baccodroid.post;

public class OrderListResponse {

	private int Qta;
	private String Descrizione;
	
	public OrderListResponse() {
		
	}
	
	public OrderListResponse(int qta, String descrizione) {
		setQta(qta);
		setDescrizione(descrizione);
	}

	public int getQta() {
		return Qta;
	}

	public void setQta(int qta) {
		Qta = qta;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}
	
}
