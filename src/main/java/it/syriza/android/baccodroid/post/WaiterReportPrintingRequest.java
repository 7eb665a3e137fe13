/*
 * Asks for a report to be printed for one waiter code, either full or not. The two-argument
 * constructor fills both fields through the setters, while the empty one leaves them at 0 and
 * false.
 */
package it.syriza.android.baccodroid.post;

public class WaiterReportPrintingRequest {

    private int WaiterCode;
    private boolean FullReport;

    public WaiterReportPrintingRequest() {

    }

    public WaiterReportPrintingRequest(int waiterCode, boolean fullReport) {
        setWaiterCode(waiterCode);
        setFullReport(fullReport);
    }

    public int getWaiterCode() {
        return WaiterCode;
    }

    public void setWaiterCode(int waiterCode) {
        WaiterCode = waiterCode;
    }

    public boolean isFullReport() {
        return FullReport;
    }

    public void setFullReport(boolean fullReport) {
        FullReport = fullReport;
    }
}
