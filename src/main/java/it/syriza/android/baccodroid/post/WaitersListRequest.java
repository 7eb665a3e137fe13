/*
 * Carries one WaitersFilter string for a waiter list request; it is null until setWaitersFilter is
 * called.
 */
package it.syriza.android.baccodroid.post;

public class WaitersListRequest {

    private String WaitersFilter;

    public String getWaitersFilter() {
        return WaitersFilter;
    }

    public void setWaitersFilter(String waitersFilter) {
        WaitersFilter = waitersFilter;
    }
}
