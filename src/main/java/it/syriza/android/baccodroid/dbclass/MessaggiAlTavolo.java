/*
 * Pairs an integer message ID with its text in a plain Serializable bean; with no serialVersionUID
 * declared, Java derives one from the class shape.
 */
package it.syriza.android.baccodroid.dbclass;

import java.io.Serializable;

public class MessaggiAlTavolo implements Serializable {

    private int IDMessaggio;
    private String Messaggio;

    public int getIDMessaggio() {
        return IDMessaggio;
    }

    public void setIDMessaggio(int IDMessaggio) {
        this.IDMessaggio = IDMessaggio;
    }

    public String getMessaggio() {
        return Messaggio;
    }

    public void setMessaggio(String messaggio) {
        this.Messaggio = messaggio;
    }
}
