/*
 * Sends payment requests to a web service. The constructor fixes the base URL, the timeouts and a
 * Basic Authorization header. Payment and PaymentLight each put the amount into their own URL
 * path, post the request object as JSON with that header, and return the service's RestResponse as
 * received. Both calls share the one header map built at construction, so the date inside it is
 * always the date of construction.
 */
package it.syriza.android.baccodroid.post;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import it.syriza.android.library.HttpLibrary;
import it.syriza.android.library.RestResponse;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BuffettiPayServicePostManager {
	
	
	
	private final String URL_BUFFETTIPAYSERVICE_POST_PAYMENT = "/api/Ingenico17/Payment/%s";
	private final String URL_BUFFETTIPAYSERVICE_POST_PAYMENTLIGHT = "/api/Ingenico17/PaymentLight/%s";
	
	private HashMap<String, String> extraHeadersECR17HashMap;
	/**
	 * This is joined directly to a path that starts with a slash, so it holds the scheme, host and
	 * port with no trailing slash.
	 */
	private String mServerBaseURL;
	private int mConnTimeoutMilliseconds;
	private int mReadTimeoutMilliseconds;


	public BuffettiPayServicePostManager(String serverBaseURL, int connTimeoutSeconds, int readTimeoutSeconds) {
		this.mServerBaseURL = serverBaseURL;
		this.mConnTimeoutMilliseconds = connTimeoutSeconds * 1000;
		this.mReadTimeoutMilliseconds = readTimeoutSeconds * 1000;

		// basic auth header
		extraHeadersECR17HashMap  = new HashMap<String, String>();
		Date now = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String userPassword = sdf.format(now);
		// The password is the date in the device's default time zone, Base64-encoded once. The
		// whole user:password pair is then encoded again for the Basic scheme, and trim drops the
		// line break that Base64.DEFAULT appends.
		String value = String.format("Admin:%s", Base64.encodeToString(userPassword.getBytes(), Base64.DEFAULT).trim());
		String base64 = Base64.encodeToString(value.getBytes(), Base64.DEFAULT).trim();
		extraHeadersECR17HashMap.put("Authorization", "Basic " + base64);

	}
	
// <editor-fold desc="public">
	public RestResponse Payment (ECR17BuffettiPayServiceRequest request, double amount) { 

		RestResponse response = null;
		String url = "";
		URI uri = null;
		
		try {
			// Double.toString sets the path text: 12.5 gives .../Payment/12.5, 10 gives
			// .../Payment/10.0, and 10000000 gives .../Payment/1.0E7.
			url  = this.mServerBaseURL + String.format(this.URL_BUFFETTIPAYSERVICE_POST_PAYMENT, new Double(amount).toString());
			URL obj = new URL(url);
			uri = obj.toURI();
		} catch (MalformedURLException malex) {
			malex.printStackTrace();
		} catch (URISyntaxException urisint) {
			urisint.printStackTrace();
		}

		Gson gson = new Gson();
		String jsonRequest = gson.toJson(request);

		// A malformed URL leaves uri null. The method then returns a ko_executing_request response
		// with no body and the URL in its message, and makes no network call.
		if (uri == null) { Log.e("BaccoDroid.BuffettiPayServicePostManager", "Payment(): invalid server URL: " + url); return new RestResponse(RestResponse.ResultEnum.ko_executing_request, null, "invalid server URL: " + url); }
		Log.d("BaccoDroid.BuffettiPayServicePostManager", "calling Payment() ...");
		response = HttpLibrary.callRestPOSTMethodJSON (uri, jsonRequest, this.mConnTimeoutMilliseconds, this.mReadTimeoutMilliseconds, this.extraHeadersECR17HashMap, true);

		return response;
	}

	/**
	 * Same flow as Payment; only the path it posts to differs.
	 */
	public RestResponse PaymentLight (ECR17BuffettiPayServiceRequest request, double amount) {

		RestResponse response = null;
		String url = "";
		URI uri = null;

		try {
			url  = this.mServerBaseURL + String.format(this.URL_BUFFETTIPAYSERVICE_POST_PAYMENTLIGHT, new Double(amount).toString());
			URL obj = new URL(url);
			uri = obj.toURI();
		} catch (MalformedURLException malex) {
			malex.printStackTrace();
		} catch (URISyntaxException urisint) {
			urisint.printStackTrace();
		}

		Gson gson = new Gson();
		String jsonRequest = gson.toJson(request);

		if (uri == null) { Log.e("BaccoDroid.BuffettiPayServicePostManager", "PaymentLight(): invalid server URL: " + url); return new RestResponse(RestResponse.ResultEnum.ko_executing_request, null, "invalid server URL: " + url); }
		Log.d("BaccoDroid.BuffettiPayServicePostManager", "calling PaymentLight() ...");
		response = HttpLibrary.callRestPOSTMethodJSON (uri, jsonRequest, this.mConnTimeoutMilliseconds, this.mReadTimeoutMilliseconds, this.extraHeadersECR17HashMap, true);

		return response;
	}
	
// </editor-fold>
	
}
