/*
 * Wraps a single CodiceTessera string; the no-argument constructor leaves it null, and the other
 * sets it through the setter.
 */
package it.syriza.android.baccodroid.post;

public class TessereContoList {

    private String CodiceTessera;

    public TessereContoList(){

    }

    public TessereContoList(String codiceTessera){
        setCodiceTessera(codiceTessera);
    }

    public String getCodiceTessera() {
        return CodiceTessera;
    }

    public void setCodiceTessera(String codiceTessera) {
        CodiceTessera = codiceTessera;
    }
}
