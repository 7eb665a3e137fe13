/*
 * Asks a license server over HTTP whether a device may run. The constructor fixes the server URL
 * and timeouts, and checkDeviceLicence posts the device as JSON and maps the server's integer
 * reply to a DeviceLicenseResultEnum value.
 */
package it.syriza.android.baccodroid.license;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import it.syriza.android.library.Device;
import it.syriza.android.library.HttpLibrary;
import it.syriza.android.library.NetworkUtils;
import it.syriza.android.library.RestResponse;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class LicenseManager {

	public enum DeviceLicenseResultEnum {
		ok,
		ko_no_response,
		ko_empty_response,
		ko_device_not_licensed,
		ko_invalid_response;
	}
	
	private final String URL_DEVICE_CHECK_LICENSE = "/device/checklicense";
	
	private int mConnTimeoutMilliseconds;
	private int mReadTimeoutMilliseconds;
	private String mLicenceServerURL;
	private int mJsonPort;
	
	public LicenseManager(String serverAddress, int serverJsonPort, int connTimeoutSeconds, int readTimeoutSeconds) { 

		if(NetworkUtils.IsIPV6Address(serverAddress))
			this.mLicenceServerURL = "http://[" + serverAddress + "]";
		else
			this.mLicenceServerURL = "http://" + serverAddress;
		
		this.mJsonPort = serverJsonPort;
		// Seconds become milliseconds in int arithmetic, so inputs above 2147483 seconds overflow.
		this.mConnTimeoutMilliseconds = connTimeoutSeconds * 1000;
		this.mReadTimeoutMilliseconds = readTimeoutSeconds * 1000;
	}
	
// <editor-fold desc="public">	
	/**
	 * @return the license server's verdict on the device
	 */
	public DeviceLicenseResultEnum checkDeviceLicence(Device myDevice) {

		DeviceLicenseResultEnum retResult = DeviceLicenseResultEnum.ok;

		RestResponse response = null;
		int deviceLicensed;
		String url = "";
		URI uri = null;
		
		try {
			url = this.mLicenceServerURL + String.format(":%d", this.mJsonPort) + this.URL_DEVICE_CHECK_LICENSE;
			URL obj = new URL(url);
			uri = obj.toURI();
		} catch (MalformedURLException malex) {
			malex.printStackTrace();
		} catch (URISyntaxException urisint) {
			urisint.printStackTrace();
		}

		Gson gson = new Gson();
		// Turns each two-backslash-plus-slash sequence in the JSON text into one backslash before
		// the slash, so a value holding \/ is sent as \/ instead of Gson's escaped \\/.
		String jsonDevice = gson.toJson(myDevice).replace("\\\\/", "\\/");
		response = HttpLibrary.callRestPOSTMethodJSON (uri, jsonDevice, this.mConnTimeoutMilliseconds, this.mReadTimeoutMilliseconds, false);
		
		if (response.getResult() == RestResponse.ResultEnum.ok) {
			
			String body = response.getBody().toString();
			if (TextUtils.isEmpty(body)) {
				retResult = DeviceLicenseResultEnum.ko_empty_response;
			}
			else {
				// A body that is not a plain integer, such as "yes", makes parseInt throw
				// NumberFormatException, and this method does not catch it.
				deviceLicensed = Integer.parseInt(body);
				
//				0	: Ok, il device e' autorizzato
//				-1  : Il device non e' autorizzato
				
				if (deviceLicensed == 0)
					retResult = DeviceLicenseResultEnum.ok;
				else if (deviceLicensed == -1)
					retResult = DeviceLicenseResultEnum.ko_device_not_licensed;
				else
					retResult = DeviceLicenseResultEnum.ko_invalid_response;
			}
			
		}
		else
		{
			// Every transport result other than ok maps here, and the body is not read.
			retResult = DeviceLicenseResultEnum.ko_no_response;
		}
		
		Log.d("BaccoDroid", "checkDeviceLicense() license server said " + retResult);
		return retResult;
	}
		
// </editor-fold>

}
