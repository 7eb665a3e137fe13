/*
 * Result of sending an order: the table number, a Result code, a MaxNumVoce value and the list of
 * OrderItem entries. The constants give names to Result codes: 1 is OK and 2 through 13 each name
 * a failure reason.
 */
package it.syriza.android.baccodroid.post;

import java.util.List;

public class SendOrderResponse {

    public static final int OK = 1;

    /**
     * Failure codes run without gaps from 2 to 13, so a test Result != OK catches all of them, and
     * any code outside this table as well.
     */
    public static final int KO_INVALID_CONFIG_XML = 2;
    public static final int KO_AUTHENTICATION_FAILED = 3;
    public static final int KO_BACCOCS_APPLICATION_NOT_CREATABLE = 4;
    public static final int KO_CLIENT_OFFLINE = 5;
    public static final int KO_BACCOCS_APPLICATION_IS_BUSY = 6;
    public static final int KO_LOCKING_TABLE_FAILED = 7;
    public static final int KO_INCOMPLETE_DATA = 8;
    public static final int KO_TABLE_NOT_IN_LOCK_STATE = 9;
    public static final int KO_TABLE_IN_LOCK_STATE_BY_ANOTHER_DEVICE = 10;
    public static final int KO_DATABASE_OFFLINE = 11;
    public static final int KO_WEIGHT_ITEM_WITHOUT_WEIGHT_SET = 12;
    public static final int KO_ITEM_WITHOUT_PRICE_SET = 13;




    private String TableNumber;
    private int Result;
    private int MaxNumVoce;
    /**
     * Null until set, and kept by reference when set.
     */
    private List<OrderItem> OrderItems;

    public String getTableNumber() {
        return TableNumber;
    }

    public void setTableNumber(String tableNumber) {
        TableNumber = tableNumber;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

    public int getMaxNumVoce() {
        return MaxNumVoce;
    }

    public void setMaxNumVoce(int maxNumVoce) {
        MaxNumVoce = maxNumVoce;
    }

    public List<OrderItem> getOrderItems() {
        return OrderItems;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        OrderItems = orderItems;
    }


}
