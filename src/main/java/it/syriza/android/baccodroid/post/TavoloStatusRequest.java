/*
 * Request for one table's status by table number, which the constructor sets to an empty string so
 * it is not null on a new request.
 */
package it.syriza.android.baccodroid.post;

public class TavoloStatusRequest {

    private String TableNumber;

    public TavoloStatusRequest(){
        setTableNumber("");
    }

    public String getTableNumber() {
        return TableNumber;
    }

    public void setTableNumber(String tableNumber) {
        TableNumber = tableNumber;
    }
}
