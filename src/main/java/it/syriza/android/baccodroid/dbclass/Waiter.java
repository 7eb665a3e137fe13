/*
 * Holds an int code, a name, a password text, a gender flag and thirteen Deny flags, each with a
 * plain getter and setter. The four-argument constructor sets only the first four fields. Every
 * Deny flag therefore starts false, so a new instance denies nothing until each flag is set on its
 * own.
 */
package it.syriza.android.baccodroid.dbclass;

public class Waiter {

    /**
     * Code is 0 and both strings are null on an instance built with the empty constructor.
     */
    private int Code;
    private String Name, Password;
    /**
     * Each flag records a denial, so false, the default, means the action is allowed; a permission
     * check reads as the negation of the matching isDeny getter.
     */
    private boolean MaleGender, DenyBillCash, DenyFiscalRicevuta, DenyFiscalFattura,
            DenyFiscalScontrino, DenySplitBill, DenyNonFiscalTraining, DenyNonFiscalPreBill,
            DenyEditBill, DenyDiscount, DenyPrintWaiterReport, DenyEditBillPrices, DenyTableOpen,
            DenyTableTransfer;

    public Waiter() {
        //EMPTY
    }
    
    /**
     * Sets the identity fields through the setters and leaves all Deny flags at false.
     */
    public Waiter(int code, String name, String password, boolean maleGender) {
        setCode(code);
        setName(name);
        setPassword(password);
        setMaleGender(maleGender);
    }
    
    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        this.Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    /**
     * Returns the password text exactly as stored; nothing in this class compares it, so any
     * matching is done by the caller.
     */
    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        this.Password = password;
    }

    public boolean isMaleGender() {
        return MaleGender;
    }

    /**
     * Stored as a single boolean, so false is all that a never-set instance reports.
     */
    public void setMaleGender(boolean maleGender) {
        this.MaleGender = maleGender;
    }

    public boolean isDenyBillCash() {
        return DenyBillCash;
    }

    public void setDenyBillCash(boolean denyBillCash) {
        this.DenyBillCash = denyBillCash;
    }

    public boolean isDenyFiscalRicevuta() {
        return DenyFiscalRicevuta;
    }

    public void setDenyFiscalRicevuta(boolean denyFiscalRicevuta) {
        this.DenyFiscalRicevuta = denyFiscalRicevuta;
    }

    public boolean isDenyFiscalFattura() {
        return DenyFiscalFattura;
    }

    public void setDenyFiscalFattura(boolean denyFiscalFattura) {
        this.DenyFiscalFattura = denyFiscalFattura;
    }

    public boolean isDenyFiscalScontrino() {
        return DenyFiscalScontrino;
    }

    public void setDenyFiscalScontrino(boolean denyFiscalScontrino) {
        this.DenyFiscalScontrino = denyFiscalScontrino;
    }

    public boolean isDenyNonFiscalTraining() {
        return DenyNonFiscalTraining;
    }

    public void setDenyNonFiscalTraining(boolean denyNonFiscalTraining) {
        this.DenyNonFiscalTraining = denyNonFiscalTraining;
    }

    public boolean isDenyNonFiscalPreBill() {
        return DenyNonFiscalPreBill;
    }

    public void setDenyNonFiscalPreBill(boolean denyNonFiscalPreBill) {
        this.DenyNonFiscalPreBill = denyNonFiscalPreBill;
    }

    public boolean isDenySplitBill() {
        return DenySplitBill;
    }

    public void setDenySplitBill(boolean denySplitBill) {
        this.DenySplitBill = denySplitBill;
    }

    public boolean isDenyEditBill() {
        return DenyEditBill;
    }

    public void setDenyEditBill(boolean denyEditBill) {
        this.DenyEditBill = denyEditBill;
    }

    public boolean isDenyDiscount() {
        return DenyDiscount;
    }

    public void setDenyDiscount(boolean denyDiscount) {
        this.DenyDiscount = denyDiscount;
    }

    public boolean isDenyPrintWaiterReport() {
        return DenyPrintWaiterReport;
    }

    public void setDenyPrintWaiterReport(boolean denyPrintWaiterReport) {
        this.DenyPrintWaiterReport = denyPrintWaiterReport;
    }

    public boolean isDenyEditBillPrices() {
        return DenyEditBillPrices;
    }

    public void setDenyEditBillPrices(boolean denyEditBillPrices) {
        this.DenyEditBillPrices = denyEditBillPrices;
    }

    public boolean isDenyTableTransfer() {
        return DenyTableTransfer;
    }

    public void setDenyTableTransfer(boolean denyTableTransfer) {
        this.DenyTableTransfer = denyTableTransfer;
    }

    public boolean isDenyTableOpen() {
        return DenyTableOpen;
    }

    public void setDenyTableOpen(boolean denyTableOpen) {
        this.DenyTableOpen = denyTableOpen;
    }
}
