/*
 * Request for a table's status, identified by dining room code and table number, with a flag for
 * preparation-notes dispatching.
 */
package it.syriza.android.baccodroid.post;

public class TableStatusRequest {

    private int DiningRoomCode;
    private String TableNumber;
    private boolean EnablePreparationNotesDispatching;

    /**
     * The constructor sets explicit defaults through the setters (room 0, empty table number, flag
     * false), so TableNumber is non-null on a new request.
     */
    public TableStatusRequest() {
        setDiningRoomCode(0);
        setTableNumber("");
        setEnablePreparationNotesDispatching(false);
    }

    public int getDiningRoomCode() {
        return DiningRoomCode;
    }

    public void setDiningRoomCode(int diningRoomCode) {
        DiningRoomCode = diningRoomCode;
    }

    public String getTableNumber() {
        return TableNumber;
    }

    public void setTableNumber(String tableNumber) {
        TableNumber = tableNumber;
    }

    public boolean isEnablePreparationNotesDispatching() {
        return EnablePreparationNotesDispatching;
    }

    public void setEnablePreparationNotesDispatching(boolean enablePreparationNotesDispatching) {
        EnablePreparationNotesDispatching = enablePreparationNotesDispatching;
    }




}
