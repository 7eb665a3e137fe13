/*
 * Holds a table's status as an int, 0 on construction; StatusIncassoSucc names the value 3 for
 * callers to compare against.
 */
package it.syriza.android.baccodroid.post;

public class TavoloStatusResponse {


    public static final int StatusIncassoSucc = 3;

    private int StatusTavolo;
    public TavoloStatusResponse(){
        setStatusTavolo(0);
    }

    public int getStatusTavolo() {
        return StatusTavolo;
    }

    public void setStatusTavolo(int statusTavolo) {
        StatusTavolo = statusTavolo;
    }
}
