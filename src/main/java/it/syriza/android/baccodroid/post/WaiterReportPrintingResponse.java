/*
 * Holds only int constants: OK is 1 and 2 to 5 name failures, the same values as
 * UnlockTableResponse under different names.
 */
package it.syriza.android.baccodroid.post;

public class WaiterReportPrintingResponse {

    public static final int OK = 1;
    public static final int KO_CLIENT_OFFLINE = 2;
    public static final int KO_BACCOCS_NOT_CREATABLE = 3;
    public static final int KO_BACCOMOBILESERVER_NOT_CREATABLE = 4;
    public static final int KO_BACCOCS_BUSY = 5;

}
