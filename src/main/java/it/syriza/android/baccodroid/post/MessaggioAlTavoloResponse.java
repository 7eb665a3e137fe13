/*
 * Holds the int Result of a table-message call, to be checked against the constants below.
 */
package it.syriza.android.baccodroid.post;

public class MessaggioAlTavoloResponse {

    /**
     * ok is 1 and the failures run from 2 to 6, so an unset Result of 0 matches none of them.
     */
    public static final int ok = 1;
    public static final int ko_client_offline = 2;
    public static final int ko_baccocs_application_noncreabile = 3;
    public static final int ko_baccocs_mobileservice_noncreabile = 4;
    public static final int ko_baccocs_impegnato = 5;
    public static final int ko_baccocs_terminalenonregistrato = 6;

    private int Result;

    public MessaggioAlTavoloResponse() {
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int pResult) {
        Result = pResult;
    }

}
