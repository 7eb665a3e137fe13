/*
 * One open-table row: a numeric ID and comment code, with table, waiter, group, Coperti, card
 * number, last update, total, time and room all held as strings. Nothing is parsed here, so
 * callers that need numbers or dates from Totale, Coperti or DataUltiAgg must convert them
 * themselves.
 */
package it.syriza.android.baccodroid.post;

public class TavoloOpenStatusResponse {

    private int ID;
    private String Tavolo;
    /**
     * Stored as CodCam but exposed through getCodCameriere and setCodCameriere, so a search for
     * getCodCam will not find its accessors.
     */
    private String CodCam;
    private String Gruppo;
    private String Coperti;
    private String NumTessera;
    private String DataUltiAgg;
    private String Totale;
    private String Tempo;
    private String Sala;
    private int CodCommento;

    public int getID() {
        return ID;
    }

    /**
     * The setter uses this.ID because the parameter has the same name as the field.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public String getTavolo() {
        return Tavolo;
    }

    public void setTavolo(String tavolo) {
        Tavolo = tavolo;
    }

    public String getCodCameriere() {
        return CodCam;
    }

    public void setCodCameriere(String codCameriere) {
        CodCam = codCameriere;
    }

    public String getGruppo() {
        return Gruppo;
    }

    public void setGruppo(String gruppo) {
        Gruppo = gruppo;
    }

    public String getCoperti() {
        return Coperti;
    }

    public void setCoperti(String coperti) {
        Coperti = coperti;
    }

    public String getNumTessera() {
        return NumTessera;
    }

    public void setNumTessera(String numTessera) {
        NumTessera = numTessera;
    }

    public String getDataUltiAgg() {
        return DataUltiAgg;
    }

    public void setDataUltiAgg(String dataUltiAgg) {
        DataUltiAgg = dataUltiAgg;
    }

    public String getTotale() {
        return Totale;
    }

    public void setTotale(String totale) {
        Totale = totale;
    }

    public String getTempo() {
        return Tempo;
    }

    public void setTempo(String tempo) {
        Tempo = tempo;
    }

    public String getSala() {
        return Sala;
    }

    public void setSala(String sala) {
        Sala = sala;
    }

    public int getCodCommento() {
        return CodCommento;
    }

    public void setCodCommento(int codCommento) {
        CodCommento = codCommento;
    }
}
