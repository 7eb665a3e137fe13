/*
 * Holds one room-to-table and guest association as plain fields with getters and setters, and
 * checks nothing. It implements Serializable, so its strings and ints can be written with Java
 * serialization. The dates are kept as Strings and never parsed here, so their format is whatever
 * the caller supplies.
 */
package it.syriza.android.baccodroid.dbclass;

import java.io.Serializable;

public class CamereContiHotel implements Serializable {
	private int ID;
	private String Camera;
	private String Tavolo;
	private String IDIntestatario;
	private String DescrIntestatario;
	private String DataAssociazione;
	private String Trattamento;
	private int Presenze;
	private String DataArrivo;
	private String DataPartenza;
	
	public CamereContiHotel(){
		
	}
	
	/**
	 * Sets only the room; the other strings stay null, and ID and Presenze stay 0.
	 */
	public CamereContiHotel(String camera){
		this.setCamere(camera);
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	/**
	 * Returns the value stored by setCamere or by the one-argument constructor.
	 */
	public String getNumeroCamera() {
		return Camera;
	}

	/**
	 * Writes the same field that getNumeroCamera reads.
	 */
	public void setCamere(String camera) {
		this.Camera = camera;
	}

	public String getTavolo() {
		return Tavolo;
	}

	public void setTavolo(String tavolo) {
		Tavolo = tavolo;
	}

	public String getIDIntestatario() {
		return IDIntestatario;
	}

	public void setIDIntestatario(String iDIntestatario) {
		IDIntestatario = iDIntestatario;
	}

	public String getDescrIntestatario() {
		return DescrIntestatario;
	}

	public void setDescrIntestatario(String descrIntestatario) {
		DescrIntestatario = descrIntestatario;
	}

	public String getDataAssociazione() {
		return DataAssociazione;
	}

	public void setDataAssociazione(String dataAssociazione) {
		DataAssociazione = dataAssociazione;
	}

	public String getTrattamento() {
		return Trattamento;
	}

	public void setTrattamento(String trattamento) {
		Trattamento = trattamento;
	}

	public int getPresenze() {
		return Presenze;
	}

	public void setPresenze(int presenze) {
		Presenze = presenze;
	}

	public String getDataArrivo() {
		return DataArrivo;
	}

	public void setDataArrivo(String dataArrivo) {
		DataArrivo = dataArrivo;
	}

	public String getDataPartenza() {
		return DataPartenza;
	}

	public void setDataPartenza(String dataPartenza) {
		DataPartenza = dataPartenza;
	}
	
		
	
}
