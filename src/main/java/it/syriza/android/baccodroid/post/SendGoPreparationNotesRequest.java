/*
 * Collects what is needed to dispatch preparation notes for a table: the table, the posting
 * device, a list of Pair entries, the waiter, the service type, a bill card, hotel room data, a
 * day-part target and a printing configuration number. Only TableNumber is given a value in the
 * constructor; every other field keeps its Java default (null, 0 or false) until its setter runs.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.baccodroid.util.Pair;
import it.syriza.android.library.Device;

import java.util.List;

public class SendGoPreparationNotesRequest {
    private String TableNumber;
    private Device PostingDevice;
    /**
     * Null until set; the setter keeps the caller's list by reference, so later edits to that list
     * change this request.
     */
    private List<Pair> PrepNoteCode_LockIDSequence;
    private boolean PrintDispatchingNote;
    private int WaiterCode;
    private String WaiterName;
    private int ServiceTypeCode;
    private String BillCardNumber;
    private int RoomLinkID;
    /**
     * With RoomLinkID and HotelAccomodation, this flag describes the hotel side of the request;
     * the three default to 0, false and null.
     */
    private boolean HotelChargeable;
    private String HotelAccomodation;
    /**
     * DayPartClassTarget and PrintingConfigurationNumber are plain int codes that stay 0 unless
     * set.
     */
    private int DayPartClassTarget;
    private int PrintingConfigurationNumber;

    public SendGoPreparationNotesRequest(){
        // Starting TableNumber as an empty string keeps getTableNumber non-null on a fresh
        // request.
        setTableNumber("");
    }

    public String getTableNumber() {
        return TableNumber;
    }

    public void setTableNumber(String tableNumber) {
        TableNumber = tableNumber;
    }

    public Device getPostingDevice() {
        return PostingDevice;
    }

    public void setPostingDevice(Device postingDevice) {
        PostingDevice = postingDevice;
    }

    public List<Pair> getPrepNoteCode_LockIDSequence() {
        return PrepNoteCode_LockIDSequence;
    }

    public void setPrepNoteCode_LockIDSequence(List<Pair> prepNoteCode_LockIDSequence) {
        PrepNoteCode_LockIDSequence = prepNoteCode_LockIDSequence;
    }

    public boolean isPrintDispatchingNote() {
        return PrintDispatchingNote;
    }

    public void setPrintDispatchingNote(boolean printDispatchingNote) {
        PrintDispatchingNote = printDispatchingNote;
    }

    public int getWaiterCode() {
        return WaiterCode;
    }

    public void setWaiterCode(int waiterCode) {
        WaiterCode = waiterCode;
    }

    public String getWaiterName() {
        return WaiterName;
    }

    public void setWaiterName(String waiterName) {
        WaiterName = waiterName;
    }

    public int getServiceTypeCode() {
        return ServiceTypeCode;
    }

    public void setServiceTypeCode(int serviceTypeCode) {
        ServiceTypeCode = serviceTypeCode;
    }

    public String getBillCardNumber() {
        return BillCardNumber;
    }

    public void setBillCardNumber(String billCardNumber) {
        BillCardNumber = billCardNumber;
    }

    public int getRoomLinkID() {
        return RoomLinkID;
    }

    public void setRoomLinkID(int roomLinkID) {
        RoomLinkID = roomLinkID;
    }

    public boolean isHotelChargeable() {
        return HotelChargeable;
    }

    public void setHotelChargeable(boolean hotelChargeable) {
        HotelChargeable = hotelChargeable;
    }

    public String getHotelAccomodation() {
        return HotelAccomodation;
    }

    public void setHotelAccomodation(String hotelAccomodation) {
        HotelAccomodation = hotelAccomodation;
    }

    public int getDayPartClassTarget() {
        return DayPartClassTarget;
    }

    public void setDayPartClassTarget(int dayPartClassTarget) {
        DayPartClassTarget = dayPartClassTarget;
    }

    public int getPrintingConfigurationNumber() {
        return PrintingConfigurationNumber;
    }

    public void setPrintingConfigurationNumber(int printingConfigurationNumber) {
        PrintingConfigurationNumber = printingConfigurationNumber;
    }
}
