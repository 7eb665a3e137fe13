/*
 * Filter for listing open tables by room, waiter and preparation-note selection, all held as
 * strings, plus the blnCommentiEvasi flag.
 */
package it.syriza.android.baccodroid.post;

public class TavoloOpenStatusRequest {

    /**
     * All three IDs start as an empty string at declaration, so the getters return null only if a
     * caller passes null to a setter.
     */
    private String IDSalaSel="";
    private String IDCameriereSel="";
    private String IDPreparNoteSel="";
    private boolean blnCommentiEvasi = false;

    public TavoloOpenStatusRequest() {
       // Sets IDSalaSel to the same empty value the field declaration already gives it.
       setSalaSel("");
    }

    public String getSalaSel() {
        return IDSalaSel;
    }

    public void setSalaSel(String salaSel) {
        IDSalaSel = salaSel;
    }

    public String getCameriereSel() {
        return IDCameriereSel;
    }

    public void setCameriereSel(String cameriereSel) {
        IDCameriereSel = cameriereSel;
    }

    public String getPreparNoteSel() {
        return IDPreparNoteSel;
    }

    public void setPreparNoteSel(String preparNoteSel) {
        IDPreparNoteSel = preparNoteSel;
    }

    /**
     * This boolean getter uses the get prefix rather than is.
     */
    public boolean getCommentiEvasi() {
        return blnCommentiEvasi;
    }

    public void setCommentiEvasi(boolean blnCommentiEvasi) {
        this.blnCommentiEvasi = blnCommentiEvasi;
    }
}
