/*
 * Request to unlock a table, naming the table by number and the device that asks; both start null
 * because the constructor sets nothing.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

public class UnlockTableRequest {

    private Device Device;
    private String TableNumber;

    public UnlockTableRequest(){

    }

    public it.syriza.android.library.Device getDevice() {
        return Device;
    }

    public void setDevice(it.syriza.android.library.Device device) {
        Device = device;
    }

    public String getTableNumber() {
        return TableNumber;
    }

    public void setTableNumber(String tableNumber) {
        TableNumber = tableNumber;
    }
}
