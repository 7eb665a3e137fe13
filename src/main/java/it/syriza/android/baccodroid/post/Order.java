/*
 * Models one order posted from a device: the table, waiter, note, posting time, items and many
 * billing, hotel, discount and service fields, mostly through plain getters and setters. Items
 * enter through a constructor or setOrderItems and can be extended with addOrderItems, which needs
 * the list already set. isOrderWithPrepNoteToBeDispatched scans those items for pending
 * preparation notes, and setDateTime turns a Date into local seconds. Both constructors set
 * FrequentCustomerCode to -1, and every other field keeps its Java default until set.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.baccodroid.dbclass.PaymentType;
import it.syriza.android.library.Device;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Order {
    /**
     * Null until setOrderItems or the four-argument constructor assigns it; the list is kept by
     * reference, not copied.
     */
    private List<OrderItem> OrderItems;

    private String TableNumber;
    private int WaiterCode;
    private String WaiterName;
    private String Note;
    /**
     * Seconds since the epoch with the local zone and DST offset already added; only setDateTime
     * writes it.
     */
    private long DateTimeSecondsFromEpoch;
    private Device PostingDevice;
    private int FiscalDocumentCode;
    private boolean PrintOrder;
    private int PrintersMappingID;
    private int BillSepID;
    private int FrequentCustomerCode;
    private boolean HotelChargeable;
    private int RoomLinkID;
    private int DayPartClassTarget;
    private String OrdineID;
    private List<PaymentType> TypePayment;

    /**
     * These four hotel fields and IntestazioneConto are public, so they can be written directly as
     * well as through their setters.
     */
    public String ForcedRoomNumber;
    public String ForcedRoomHolderID;
    public String ForcedRoomHolderDesc;
    public String HotelArrangement;
    private boolean DocumentExtensionFlag;
    private int DiscountCode;
    private double DiscountVal;
    private double DiscountPerc;

    public String IntestazioneConto;

    private int CodiceTipoServizio;
    private String CodiceTessera;

    /**
     * Returns true as soon as one item of type 2 has a nonzero preparation note code and a
     * dispatch time of 0. For items of types 1 and 2, where the type-2 item has note code 5 and
     * dispatch time 0, the result is true; with any nonzero dispatch time it is false.
     */
    public boolean isOrderWithPrepNoteToBeDispatched() {
        // A null or empty item list has nothing pending, so the method answers false.
        if (getOrderItems() == null) {
            return false;
        }
        if (getOrderItems().size() == 0) {
            return false;
        }

        for (OrderItem item : getOrderItems()) {
            if (item.getType() == 2) {
                if (item.getPreparationNoteCode() != 0 && item.getDispatchingPreparationNoteTimeFromEpoch() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getTableNumber() {
        return TableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.TableNumber = tableNumber;
    }

    public List<OrderItem> getOrderItems() {
        return OrderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.OrderItems = orderItems;
    }

    /**
     * Appends each item except type 3, in the given order, and a null argument does nothing.
     * OrderItems must already hold a list that accepts add, otherwise adding the first item
     * throws.
     */
    public void addOrderItems(List<OrderItem> orderItems) {
        if (orderItems != null) {
            for (OrderItem oi : orderItems) {
                if (!(oi.getType() == 3)) {
                    OrderItems.add(oi);
                }
            }
        }
    }

    public int getWaiterCode() {
        return WaiterCode;
    }

    public void setWaiterCode(int waiterCode) {
        this.WaiterCode = waiterCode;
    }

    public String getWaiterName() {
        return WaiterName;
    }

    public void setWaiterName(String waiterName) {
        this.WaiterName = waiterName;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        this.Note = note;
    }

    /**
     * Returns the seconds value stored by setDateTime, not the original Date, and 0 if it was
     * never set.
     */
    public long getDateTime() {
        return DateTimeSecondsFromEpoch;
    }

    /**
     * The offset is read from a Calendar for the current moment, not for the given date, then
     * added to the date's milliseconds before dividing by 1000. With a date of 3,600,000 ms and an
     * offset of 7,200,000 ms, the result is 10,800 seconds; the integer division drops any
     * leftover milliseconds. A null date throws NullPointerException.
     */
    public void setDateTime(Date date) {
        Calendar cal = Calendar.getInstance();
        int offset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);

        DateTimeSecondsFromEpoch = ((date.getTime() + offset) / 1000);
    }

    public Device getPostingDevice() {
        return PostingDevice;
    }

    public void setPostingDevice(Device postingDevice) {
        this.PostingDevice = postingDevice;
    }

    public int getFiscalDocumentCode() {
        return FiscalDocumentCode;
    }

    public void setFiscalDocumentCode(int fiscalDocumentCode) {
        this.FiscalDocumentCode = fiscalDocumentCode;
    }

    /**
     * Gives only FrequentCustomerCode a value, -1, so OrderItems and the other references stay
     * null.
     */
    public Order() {
        setFrequentCustomerCode(-1);
    }

    /**
     * Sets the table, waiter and items, then the same -1 customer code as the no-argument
     * constructor.
     */
    public Order(String tableNumber, int waiterCode, String waiterName, List<OrderItem> orderItems) {
        setTableNumber(tableNumber);
        setWaiterCode(waiterCode);
        setWaiterName(waiterName);
        setOrderItems(orderItems);
        setFrequentCustomerCode(-1);
    }

    public boolean isPrintTheOrder() {
        return PrintOrder;
    }

    public void setPrintTheOrder(boolean printTheOrder) {
        PrintOrder = printTheOrder;
    }

    public int getPrintersMappingID() {
        return PrintersMappingID;
    }

    public void setPrintersMappingID(int printersMappingID) {
        PrintersMappingID = printersMappingID;
    }

    public int getBillSepID() {
        return BillSepID;
    }

    public void setBillSepID(int billSepID) {
        BillSepID = billSepID;
    }


    public int getFrequentCustomerCode() {
        return FrequentCustomerCode;
    }


    public void setFrequentCustomerCode(int frequentCustomerCode) {
        FrequentCustomerCode = frequentCustomerCode;
    }

    public boolean isHotelChargeable() {
        return HotelChargeable;
    }

    public void setHotelChargeable(boolean hotelChargeable) {
        HotelChargeable = hotelChargeable;
    }

    public int getRoomLinkID() {
        return RoomLinkID;
    }

    public void setRoomLinkID(int roomLinkID) {
        RoomLinkID = roomLinkID;
    }

    public int getDayPartClassTarget() {
        return DayPartClassTarget;
    }

    public void setDayPartClassTarget(int dayPartClassTarget) {
        DayPartClassTarget = dayPartClassTarget;
    }

    public String getOrdineID() {
        return OrdineID;
    }

    public void setOrdineID(String ordineID) {
        OrdineID = ordineID;
    }

    /**
     * Null until setTypePayment assigns a list.
     */
    public List<PaymentType> getTypePayment() {
        return TypePayment;
    }

    public void setTypePayment(List<PaymentType> typePayment) {
        TypePayment = typePayment;
    }

    public String getForcedRoomNumber() {
        return ForcedRoomNumber;
    }

    public void setForcedRoomNumber(String forcedRoomNumber) {
        ForcedRoomNumber = forcedRoomNumber;
    }

    public String getForcedRoomHolderID() {
        return ForcedRoomHolderID;
    }

    public void setForcedRoomHolderID(String forcedRoomHolderID) {
        ForcedRoomHolderID = forcedRoomHolderID;
    }

    public String getForcedRoomHolderDesc() {
        return ForcedRoomHolderDesc;
    }

    public void setForcedRoomHolderDesc(String forcedRoomHolderDesc) {
        ForcedRoomHolderDesc = forcedRoomHolderDesc;
    }

    public String getHotelArrangement() {
        return HotelArrangement;
    }

    public void setHotelArrangement(String hotelArrangement) {
        HotelArrangement = hotelArrangement;
    }

    public boolean isDocumentExtensionFlag() {
        return DocumentExtensionFlag;
    }

    public void setDocumentExtensionFlage(boolean documentExtensionFlag) {
        DocumentExtensionFlag = documentExtensionFlag;
    }

    public int getDiscountCode() {
        return DiscountCode;
    }

    public void setDiscountCode(int discountCode) {
        DiscountCode = discountCode;
    }

    /**
     * DiscountPerc and DiscountVal start at 0.0 and are stored independently; nothing here derives
     * one from the other.
     */
    public double getDiscountPerc() {
        return DiscountPerc;
    }

    public void setDiscountPerc(double discountPerc) {
        DiscountPerc = discountPerc;
    }

    public double getDiscountVal() {
        return DiscountVal;
    }

    public void setDiscountVal(double discountVal) {
        DiscountVal = discountVal;
    }

    public int getCodiceTipoServizio() {
        return CodiceTipoServizio;
    }

    public void setCodiceTipoServizio(int codiceTipoServizio) {
        CodiceTipoServizio = codiceTipoServizio;
    }

    /**
     * Reads and writes the CodiceTessera field under the NumTesseraConto name.
     */
    public String getNumTesseraConto() {
        return CodiceTessera;
    }

    public void setNumTesseraConto(String codiceTessera) {
        CodiceTessera = codiceTessera;
    }

    public String getIntestazioneConto() {
        return IntestazioneConto;
    }

    public void setIntestazioneConto(String intestazione) {
        IntestazioneConto = intestazione;
    }
}
