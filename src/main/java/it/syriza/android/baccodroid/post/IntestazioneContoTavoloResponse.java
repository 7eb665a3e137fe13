/*
 * Wraps one string, the bill heading, which is exposed as IntestazioneConto even though the field
 * itself is named Intestazione.
 */
package it.syriza.android.baccodroid.post;

public class IntestazioneContoTavoloResponse {
    private String Intestazione;

    public String getIntestazioneConto() {
        return Intestazione;
    }

    public void setIntestazioneConto(String intestazioneConto) {
        this.Intestazione = intestazioneConto;
    }
}
