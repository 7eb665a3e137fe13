/*
 * Describes the guest bound to a table: room link id, room and table numbers, guest id,
 * description and arrangement, each with a plain getter and setter. copyFromCamereContiHotel fills
 * all six at once from a CamereContiHotel row, so a caller can build one from a stored record and
 * then hand it on, as ManageHotelGuestRequest does through its HotelGuestInfo field.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.baccodroid.dbclass.CamereContiHotel;

public class HotelGuestInfo {
    private int RoomLinkId;
    private String RoomNumber;
    private String GuestId;
    private String GuestDescription;
    private String GuestArrangement;
    private String TableNumber;

    public int getRoomLinkId() {
        return RoomLinkId;
    }

    public void setRoomLinkId(int roomLinkId) {
        RoomLinkId = roomLinkId;
    }

    public String getRoomNumber() {
        return RoomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        RoomNumber = roomNumber;
    }

    public String getGuestId() {
        return GuestId;
    }

    public void setGuestId(String guestId) {
        GuestId = guestId;
    }

    public String getGuestDescription() {
        return GuestDescription;
    }

    public void setGuestDescription(String guestDescription) {
        GuestDescription = guestDescription;
    }

    public String getGuestArrangement() {
        return GuestArrangement;
    }

    public void setGuestArrangement(String guestArrangement) {
        GuestArrangement = guestArrangement;
    }

    public String getTableNumber() {
        return TableNumber;
    }

    public void setTableNumber(String tableNumber) {
        TableNumber = tableNumber;
    }

    /**
     * Overwrites every field through the setters; RoomLinkId comes from the row's getID and the
     * arrangement from getTrattamento. A null argument throws NullPointerException on the first
     * getter call, before any field changes.
     */
    public void copyFromCamereContiHotel(CamereContiHotel camereContiHotel) {
        setTableNumber(camereContiHotel.getTavolo());
        setRoomNumber(camereContiHotel.getNumeroCamera());
        setRoomLinkId(camereContiHotel.getID());
        setGuestId(camereContiHotel.getIDIntestatario());
        setGuestDescription(camereContiHotel.getDescrIntestatario());
        setGuestArrangement(camereContiHotel.getTrattamento());
    }
}
