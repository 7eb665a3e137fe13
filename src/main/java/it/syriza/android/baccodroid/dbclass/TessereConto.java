/*
 * Serializable holder for one text value, CodiceTessera, which is read and written without checks.
 */
package it.syriza.android.baccodroid.dbclass;

import java.io.Serializable;

public class TessereConto implements Serializable {
	
	private String CodiceTessera;

	public String getCodiceTessera() {
		return CodiceTessera;
	}

	public void setCodiceTessera(String codiceTessera) {
		this.CodiceTessera = codiceTessera;
	}
}
