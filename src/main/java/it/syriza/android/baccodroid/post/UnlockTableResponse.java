/*
 * Holds only result-code constants and no fields: 1 is OK and 2 through 5 name failures, numbered
 * differently from SendOrderResponse.
 */
package it.syriza.android.baccodroid.post;

public class UnlockTableResponse {

	public static final int OK = 1;
    public static final int KO_CLIENT_OFFLINE = 2;
    public static final int KO_BACCOCS_APPLICATION_NOT_CREATABLE = 3;
    public static final int KO_BACCOMOBILESERVER_APPLICATION_NOT_CREATABLE = 4;
    public static final int KO_BACCOCS_APPLICATION_IS_BUSY = 5;
	
}
