/*
 * Holds one coded record made of a string flag, a description, six Boolean flags and an extra
 * article code. It is filled either one field at a time or all at once through the ten-argument
 * constructor, which calls each setter in turn. No value is checked or derived.
 */
package it.syriza.android.baccodroid.dbclass;

public class CauScontiMagg {
	private int Codice;
	private String Flag;
	private String Descrizione;
	/**
	 * The Boolean fields are wrapper objects, so after the no-argument constructor all six are
	 * null, and unboxing any of them to boolean throws NullPointerException.
	 */
	private Boolean FlagDefault;
	private Boolean FlagAutomationApplication;
	private Boolean FlagRiep;
	private Boolean FlagParteConto;
	private Boolean FlagRientroMemo;
	private Boolean FlagCorrGiaPagato;	
	/**
	 * A plain int, so it reads 0 until it is set.
	 */
	private int CodArtInfoExtra;
	
	public CauScontiMagg(){
		
	}
	
	/**
	 * Arguments must follow the parameter order exactly: the six Booleans sit side by side, so
	 * swapping two still compiles but stores each value in the wrong field.
	 */
	public CauScontiMagg(int Codice, String Flag, String Descrizione, Boolean FlagDefault, Boolean FlagAutomationApplication, Boolean FlagRiep, Boolean FlagParteConto, Boolean FlagRientroMemo, Boolean FlagCorrGiaPagato, int CodArtInfoExtra) {
		this.setCodice(Codice);
		this.setFlag(Flag);
		this.setDescrizione(Descrizione);
		this.setFlagDefault(FlagDefault);
		this.setFlagAutomationApplication(FlagAutomationApplication);
		this.setFlagRiep(FlagRiep);
		this.setFlagParteConto(FlagParteConto);
		this.setFlagRientroMemo(FlagRientroMemo);
		this.setFlagCorrGiaPagato(FlagCorrGiaPagato);
		this.setCodArtInfoExtra(CodArtInfoExtra);
	}

	public int getCodice() {
		return Codice;
	}

	public void setCodice(int codice) {
		Codice = codice;
	}

	public String getFlag() {
		return Flag;
	}

	public void setFlag(String flag) {
		Flag = flag;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}

	public Boolean getFlagDefault() {
		return FlagDefault;
	}

	public void setFlagDefault(Boolean flagDefault) {
		FlagDefault = flagDefault;
	}

	public Boolean getFlagAutomationApplication() {
		return FlagAutomationApplication;
	}

	public void setFlagAutomationApplication(Boolean flagAutomationApplication) {
		FlagAutomationApplication = flagAutomationApplication;
	}

	public Boolean getFlagRiep() {
		return FlagRiep;
	}

	public void setFlagRiep(Boolean flagRiep) {
		FlagRiep = flagRiep;
	}

	public Boolean getFlagParteConto() {
		return FlagParteConto;
	}

	public void setFlagParteConto(Boolean flagParteConto) {
		FlagParteConto = flagParteConto;
	}

	public Boolean getFlagRientroMemo() {
		return FlagRientroMemo;
	}

	public void setFlagRientroMemo(Boolean flagRientroMemo) {
		FlagRientroMemo = flagRientroMemo;
	}

	public Boolean getFlagCorrGiaPagato() {
		return FlagCorrGiaPagato;
	}

	public void setFlagCorrGiaPagato(Boolean flagCorrGiaPagato) {
		FlagCorrGiaPagato = flagCorrGiaPagato;
	}

	public int getCodArtInfoExtra() {
		return CodArtInfoExtra;
	}

	public void setCodArtInfoExtra(int codArtInfoExtra) {
		CodArtInfoExtra = codArtInfoExtra;
	}
}
