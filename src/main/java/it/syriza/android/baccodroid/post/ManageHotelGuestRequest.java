/*
 * Bundles a hotel guest action: the posting Device, a hotel API URL string, an Action string and
 * the HotelGuestInfo it applies to.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.library.Device;

public class ManageHotelGuestRequest {
    private Device Device;
    private String HotelApiUrl;
    private String Action;
    private HotelGuestInfo HotelGuestInfo;

    public it.syriza.android.library.Device getDevice() {
        return Device;
    }

    public void setDevice(it.syriza.android.library.Device device) {
        Device = device;
    }

    public String getHotelApiUrl() {
        return HotelApiUrl;
    }

    public void setHotelApiUrl(String hotelApiUrl) {
        HotelApiUrl = hotelApiUrl;
    }

    public String getAction() {
        return Action;
    }

    public void setAction(String action) {
        Action = action;
    }

    public HotelGuestInfo getHotelGuestInfo() {
        return HotelGuestInfo;
    }

    /**
     * Stores the reference it is given, so later changes to that HotelGuestInfo show through this
     * request.
     */
    public void setHotelGuestInfo(HotelGuestInfo hotelGuestInfo) {
        HotelGuestInfo = hotelGuestInfo;
    }
}
