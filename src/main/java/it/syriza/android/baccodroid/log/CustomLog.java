/*
 * Static helpers that put the class and method names in front of a message and pass it, under the
 * caller's tag, to the android.util.Log call of the same level.
 */
package it.syriza.android.baccodroid.log;

import android.util.Log;

public class CustomLog {

	public static void e (String TAG, String classname, String methodName, String text) {

		String fMessage = "";
		// For classname "Order", methodName "save" and text "failed" this logs "Order - save :
		// failed"; a null argument prints as null.
		fMessage = String.format("%s - %s : %s", classname, methodName, text);
		Log.e(TAG, fMessage);

	}
	
	public static void d (String TAG, String classname, String methodName, String text) {

		String fMessage = "";
		fMessage = String.format("%s - %s : %s", classname, methodName, text);
		Log.d(TAG, fMessage);

	}
	
	public static void w (String TAG, String classname, String methodName, String text) {

		String fMessage = "";
		fMessage = String.format("%s - %s : %s", classname, methodName, text);
		Log.w(TAG, fMessage);

	}

	public static void i (String TAG, String classname, String methodName, String text) {
		String fMessage = "";
		fMessage = String.format("%s - %s : %s", classname, methodName, text);
		Log.i(TAG, fMessage);
	}
	
	public static void v (String TAG, String classname, String methodName, String text) {
		String fMessage = "";
		fMessage = String.format("%s - %s : %s", classname, methodName, text);
		Log.v(TAG, fMessage);

	}

}
