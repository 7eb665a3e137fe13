/*
 * Holds the parameters of an order-list query; TipoRaggruppamento and TipoFiltro both start at 1.
 */
package it.syriza.android.baccodroid.post;

public class OrderListRequest {

	private int TipoRaggruppamento = 1;
	private int TipoFiltro = 1;
	private String NumTav;
	
	/**
	 * NumTav starts as an empty string rather than null.
	 */
	public OrderListRequest() {
		NumTav = "";
	}
	
	public int getTipoRaggruppamento() {
		return TipoRaggruppamento;
	}

	public void setTipoRaggruppamento(int tipoRaggruppamento) {
		TipoRaggruppamento = tipoRaggruppamento;
	}

	public int getTipoFiltro() {
		return TipoFiltro;
	}

	public void setTipoFiltro(int tipoFiltro) {
		TipoFiltro = tipoFiltro;
	}

	public String getNumTav() {
		return NumTav;
	}

	public void setNumTav(String numTav) {
		NumTav = numTav;
	}

}
