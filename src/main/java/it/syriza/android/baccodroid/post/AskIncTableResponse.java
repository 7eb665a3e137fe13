/*
 * Holds a result code together with a total value and a cover count.
 */
package it.syriza.android.baccodroid.post;

public class AskIncTableResponse {

	/**
	 * Codes 1 to 5 have the same values as in AskIncTableGoResponse; 6 to 8 exist only here.
	 */
	public static final int OK = 1;
	public static final int KO_CLIENT_OFFLINE = 2;
	public static final int KO_BACCOCS_APPLICATION_NONCREABILE = 3;
	public static final int KO_BACCOCS_MOBILESERVICE_NONCREABILE = 4;
	public static final int KO_BACCOCS_IMPEGNATO = 5;
	public static final int KO_BACCOCS_TAVOLO_IN_USO = 6;
	public static final int KO_BACCOCS_ARTICOLI_SUL_TAVOLO = 7;
	public static final int KO_BACCOCS_OPERATORE_NON_AUTORIZZATO = 8;

	/**
	 * Boxed Double, so setTotalValue(null) is accepted and getTotalValue can then return null,
	 * even though the constructor starts it at 0.0.
	 */
	private Double TotalValue;
	private int Covers;
	private int Result;
	
	public AskIncTableResponse() {
		super();
		this.setCovers(0);
		this.setTotalValue(0.0);
		this.setResult(0);
	}

	public Double getTotalValue() {
		return TotalValue;
	}

	public void setTotalValue(Double totalValue) {
		TotalValue = totalValue;
	}

	public int getCovers() {
		return Covers;
	}

	public void setCovers(int covers) {
		Covers = covers;
	}

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}
}
