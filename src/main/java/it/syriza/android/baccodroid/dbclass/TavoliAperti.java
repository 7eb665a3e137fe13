/*
 * Holds one record as a serializable bean with nine text fields and two int fields. Each field is
 * read and written through a plain getter and setter, with no checks or conversion. Because the
 * class implements Serializable, a whole instance can be written and read back through Java
 * serialization.
 */
package it.syriza.android.baccodroid.dbclass;

import java.io.Serializable;

public class TavoliAperti implements Serializable {
    
    /**
     * Every text field starts as null until it is set. Values that look numeric or dated, such as
     * Totale, Coperti or DataUltiAgg, are kept as plain text, so any parsing or formatting is up
     * to the caller.
     */
    private String Tavolo, Coperti, NumTessera, DataUltiAgg, Totale, Tempo, Sala;
    private String CodCam, Gruppo;
    /**
     * Both ints are 0 on a fresh instance.
     */
    private int ID, CodCommento;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTavolo() {
        return Tavolo;
    }

    public void setTavolo(String tavolo) {
        this.Tavolo = tavolo;
    }

    /**
     * These accessors use a longer name than the CodCam field they read, and the matching setter
     * writes that same field.
     */
    public String getCodCameriere() {
        return CodCam;
    }

    public void setCodCameriere(String codCameriere) {
        this.CodCam = codCameriere;
    }

    public String getGruppo() {
        return Gruppo;
    }

    public void setGruppo(String gruppo) {
        this.Gruppo = gruppo;
    }

    public String getCoperti() {
        return Coperti;
    }

    public void setCoperti(String coperti) {
        this.Coperti = coperti;
    }

    public String getNumTessera() {
        return NumTessera;
    }

    public void setNumTessera(String numTessera) {
        this.NumTessera = numTessera;
    }

    public String getDataUltiAgg() {
        return DataUltiAgg;
    }

    public void setDataUltiAgg(String dataUltiAgg) {
        this.DataUltiAgg = dataUltiAgg;
    }

    public String getTotale() {
        return Totale;
    }

    public void setTotale(String totale) {
        this.Totale = totale;
    }

    public String getTempo() {
        return Tempo;
    }

    public void setTempo(String tempo) {
        this.Tempo = tempo;
    }

    public String getSala() {
        return Sala;
    }

    public void setSala(String sala) {
        this.Sala = sala;
    }

    public int getCodCommento() {
        return CodCommento;
    }

    public void setCodCommento(int codCommento) {
        this.CodCommento = codCommento;
    }
}
