/*
 * Holds a guest search request: a Device, a URL string, a search type and a pattern. There is no
 * constructor, so all four are null until set.
 */
package it.syriza.android.baccodroid.post;

import it.syriza.android.baccodroid.dialog.CustomSearchCameraContoTypesFragment;
import it.syriza.android.library.Device;

public class GetHotelGuestsInfoRequest {

	private Device Device;
	private String HotelApiUrl;
	/**
	 * The type comes from the enum nested in CustomSearchCameraContoTypesFragment, so this request
	 * depends on that class and can hold only its constants or null.
	 */
	private CustomSearchCameraContoTypesFragment.HotelSearchTypeEnum SearchType;
	private String SearchPattern;

	public Device getDevice() {
		return Device;
	}

	public void setDevice(Device device) {
		Device = device;
	}

	public String getHotelApiUrl() {
		return HotelApiUrl;
	}

	public void setHotelApiUrl(String hotelApiUrl) {
		HotelApiUrl = hotelApiUrl;
	}

	public CustomSearchCameraContoTypesFragment.HotelSearchTypeEnum getSearchType() {
		return SearchType;
	}

	public void setSearchType(CustomSearchCameraContoTypesFragment.HotelSearchTypeEnum searchType) {
		SearchType = searchType;
	}

	public String getSearchPattern() {
		return SearchPattern;
	}

	public void setSearchPattern(String searchPattern) {
		SearchPattern = searchPattern;
	}

	
}
