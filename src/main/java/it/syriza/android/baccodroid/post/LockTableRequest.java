/*
 * Collects what a table-lock call needs: table and card numbers, the requesting Device, a time
 * class id and a room link id.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

public class LockTableRequest {

    private String TableNumber;
    private String CardNumber;
    private Device Device;
    private int TimeClassID;
    private int RoomLinkID;

    /**
     * Starts both strings at empty rather than null and both ids at 0. Device is not set here and
     * stays null until setDevice is called.
     */
    public LockTableRequest() {
        setTableNumber("");
        setCardNumber("");
        setTimeClassID(0);
        setRoomLinkID(0);
    }

    public Device getDevice() {
        return Device;
    }

    public void setDevice(Device device) {
        Device = device;
    }

    public String getTableNumber() {
        return TableNumber;
    }

    public void setTableNumber(String tableNumber) {
        TableNumber = tableNumber;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public int getTimeClassID() {
        return TimeClassID;
    }

    public void setTimeClassID(int timeClassID) {
        TimeClassID = timeClassID;
    }

    public int getRoomLinkID() {
        return RoomLinkID;
    }

    public void setRoomLinkID(int roomLinkID) {
        RoomLinkID = roomLinkID;
    }
}
