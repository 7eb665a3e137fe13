/*
 * Holds a single NumTessera string, which is null until set.
 */
package it.syriza.android.baccodroid.post;

public class TessereContoTavoloResponse {

    private String NumTessera;

    public String getNumTessera() {
        return NumTessera;
    }

    public void setNumTessera(String numTessera) {
        NumTessera = numTessera;
    }

}
