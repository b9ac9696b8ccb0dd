package com.norvirel.mobilesdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Utils {

	public static void appendLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * True while a network is connected or connecting.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

	/**
	 * Logo shown on the barcode screen; the SDK ships none.
	 */
	public static Drawable getDrawable() {
		return null;
	}
}
