/*
 * Carries a message to send to a table: the Device, table number, message id, waiter name, room
 * association id, print configuration number and service type code. There is no constructor, so
 * every int starts at 0 and the strings and Device at null.
 */
package it.syriza.android.baccodroid.post;

public class MessaggioAlTavoloRequest {
    /**
     * Declared with the fully qualified Device type because this file has no import for it.
     */
    private it.syriza.android.library.Device Device;
    private String NumeroTavolo;
    private int InfoMessageID;
    private String NomeCameriere;
    private int IDAssociazioneCamera;
    private int NumeroConfigurazioneStampe;
    private int CodiceTipoServizio;

    /**
     * Named IDMessaggio but reads the InfoMessageID field; the setter below is the only way to
     * write it.
     */
    public int getIDMessaggio() {
        return this.InfoMessageID;
    }

    public void setIDMessaggio(int pIDMessaggio) {
        InfoMessageID = pIDMessaggio;
    }

    public String getNumeroTavolo() {
        return NumeroTavolo;
    }

    public void setNumeroTavolo(String pNumeroTavolo) {
        NumeroTavolo = pNumeroTavolo;
    }

    public String getNomeCameriere() {
        return NomeCameriere;
    }

    public void setNomeCameriere(String pNomeCameriere) {
        NomeCameriere = pNomeCameriere;
    }

    public int getIDAssociazioneCamera() {
        return IDAssociazioneCamera;
    }

    public void setIDAssociazioneCamera(int pIDAssociazioneCamera) {
        IDAssociazioneCamera = pIDAssociazioneCamera;
    }

    public int getNumeroConfigurazioneStampe() {
        return NumeroConfigurazioneStampe;
    }

    public void setNumeroConfigurazioneStampe(int pNumeroConfigurazioneStampe) {
        NumeroConfigurazioneStampe = pNumeroConfigurazioneStampe;
    }

    public int getCodiceTipoServizio() {
        return CodiceTipoServizio;
    }

    public void setCodiceTipoServizio(int pCodiceTipoServizio) {
        CodiceTipoServizio = pCodiceTipoServizio;
    }

    public it.syriza.android.library.Device getDevice() {
        return Device;
    }

    public void setDevice(it.syriza.android.library.Device device) {
        Device = device;
    }
}
