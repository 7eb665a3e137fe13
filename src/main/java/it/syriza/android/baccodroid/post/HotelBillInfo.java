/*
 * Links a table to a hotel room and guest through its table and room numbers, an int room-link id
 * and the guest's id and description, all with plain accessors. It holds the same fields as
 * HotelGuestInfo minus the arrangement, and has no method that fills it from another object.
 */
package it.syriza.android.baccodroid.post;

public class HotelBillInfo {
    private String TableNumber;
    private String RoomNumber;
    private int RoomLinkId;
    private String GuestId;
    private String GuestDescription;
    public String getTableNumber() {
        return TableNumber;
    }

    public void setTableNumber(String tableNumber) {
        TableNumber = tableNumber;
    }

    public String getRoomNumber() {
        return RoomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        RoomNumber = roomNumber;
    }

    public int getRoomLinkId() {
        return RoomLinkId;
    }

    public void setRoomLinkId(int roomLinkId) {
        RoomLinkId = roomLinkId;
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
}
