/*
 * Outcome of a table transfer: a single Result int matched against the constants here, where 1 is
 * ok and 2 through 12 each name a failure.
 */
package it.syriza.android.baccodroid.post;

public class TableTrasfResponse{

    /**
     * The numbering differs from the other responses: here 2 means client offline, while in
     * SendOrderResponse 2 means an invalid config, so compare only against this class's constants.
     */
    public static final int ko_client_offline = 2;
    public static final int ko_baccocs_application_noncreabile = 3;
    public static final int ko_baccocs_mobileservice_noncreabile = 4;
    public static final int ko_baccocs_impegnato = 5;
    public static final int ko_tavolo_sorgente_inesistente = 6;
    public static final int ko_tavolo_destinazione_inesistente = 7;
    public static final int ko_tavolo_sorgente_locked = 8;
    public static final int ko_tavolo_destinazione_locked = 9;
    public static final int ko_tavolo_sorgente_in_tavolata_ma_non_tavolo_di_riferimento = 10;
    public static final int ko_tavolo_destinazione_non_nel_rango_sale_operatore = 11;
    public static final int ko_operatore_non_trovato = 12;

    public static final int ok = 1;

    private int Result;

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

}
