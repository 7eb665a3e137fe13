/*
 * One Satispay payment as a plain data holder: id, amount, status, sender name and insert and
 * expire dates, plus a selection flag.
 */
package it.syriza.android.baccodroid.post;

public class SatispayPayment {

    private String Id;
    private double Amount;
    private String Status;
    /**
     * Both dates are kept as Strings and this class does no conversion, so any ordering or expiry
     * check needs parsing by the caller.
     */
    private String Insert_Date;
    private String Expire_Date;
    //stato di selezione lato UI
    private boolean Selected_UI;
    private String Sender_Name;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getSender_Name() {
        return Sender_Name;
    }

    public void setSender_Name(String sender_Name) {
        Sender_Name = sender_Name;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getInsert_Date() {
        return Insert_Date;
    }

    public void setInsert_Date(String insert_Date) {
        Insert_Date = insert_Date;
    }

    public String getExpire_Date() {
        return Expire_Date;
    }

    public void setExpire_Date(String expire_Date) {
        Expire_Date = expire_Date;
    }

    /**
     * Defaults to false and changes only through setSelected_UI, so a freshly built payment starts
     * unselected.
     */
    public boolean isSelected_UI() {
        return Selected_UI;
    }

    public void setSelected_UI(boolean selected_UI) {
        Selected_UI = selected_UI;
    }
}
