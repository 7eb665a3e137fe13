/*
 * Carries a bill-total reply as plain mutable fields: a table number, an int result code, the bill
 * total and the discount value already applied. Each field is read and written through a matching
 * getter and setter with no checks.
 */
package it.syriza.android.baccodroid.post;

public class GetTotaleContoResponse {
    /**
     * Boxed Double, so it stays null when never set, unlike the int Result, which defaults to 0.
     */
    private Double ValoreScontoGiaApplicato;
    private int Result;
    private Double TotaleConto;
    private String TableNumber;

    public String getTableNumber() {
        return TableNumber;
    }

    public void setTableNumber(String tableNumber) {
        TableNumber = tableNumber;
    }

    public Double getTotaleConto() {
        return TotaleConto;
    }

    public void setTotaleConto(Double totaleConto) {
        TotaleConto = totaleConto;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

    public Double getValoreScontoGiaApplicato() {
        return ValoreScontoGiaApplicato;
    }

    public void setValoreScontoGiaApplicato(Double valoreScontoGiaApplicato) {
        this.ValoreScontoGiaApplicato = valoreScontoGiaApplicato;
    }
}
