/*
 * Holds the reply to a table lock: a Result code compared against the constants below, the cover
 * count, the description of the terminal using the table, MaxNumVoce and the server's
 * ServerVersion.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.baccodroid.util.ServerVersion;

public class LockTableResponse {

    /**
     * 0 means the device is not licensed and OK is 1, so a response whose Result was never set
     * reads as KO_DEVICE_NOT_LICENSED rather than success.
     */
    public static final int KO_DEVICE_NOT_LICENSED = 0;
    public static final int OK = 1;
    /**
     * These numbers differ from MessaggioAlTavoloResponse: client offline is 3 here but 2 there,
     * so codes must not be carried from one type to the other.
     */
    public static final int KO_TABLE_ALREADY_IN_USE = 2;
    public static final int KO_CLIENT_OFFLINE = 3;
    public static final int KO_BACCOCS_APPLICATION_NOT_CREATABLE = 4;
    public static final int KO_BACCOMOBILESERVER_APPLICATION_NOT_CREATABLE = 5;
    public static final int KO_BACCOCS_APPLICATION_IS_BUSY = 6;

    private String TableNumber;
    private int Result;
    private int CoversNumber;
    private String DescriptionTermUsingTheTable;
    private int MaxNumVoce;
    private ServerVersion ServerVersion;

    public LockTableResponse() {

    }

    public String getTableNumber() {
        return TableNumber;
    }

    public void setTableNumber(String tableNumber) {
        TableNumber = tableNumber;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

    public int getCoversNumber() {
        return CoversNumber;
    }

    public void setCoversNumber(int coversNumber) {
        CoversNumber = coversNumber;
    }

    public String getDescriptionTermUsingTheTable() {
        return DescriptionTermUsingTheTable;
    }

    public void setDescriptionTermUsingTheTable(String descriptionTermUsingTheTable) {
        DescriptionTermUsingTheTable = descriptionTermUsingTheTable;
    }

    public int getMaxNumVoce() {
        return MaxNumVoce;
    }

    public void setMaxNumVoce(int maxNumVoce) {
        MaxNumVoce = maxNumVoce;
    }

    public ServerVersion getServerVersion() {
        return ServerVersion;
    }

    public void setServerVersion(ServerVersion serverVersion) {
        this.ServerVersion = serverVersion;
    }
}
