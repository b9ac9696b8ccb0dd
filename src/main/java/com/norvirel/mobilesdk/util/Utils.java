/*
 * Static helpers shared across the SDK: debug logging, a connectivity check and loading the
 * bundled logo.
 */
package com.norvirel.mobilesdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Utils {

	/**
	 * Everything goes to Log.d under the given tag, so these messages appear only at debug level.
	 */
	public static void appendLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * True while a network is connected or connecting.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which makes the method return
		// false.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

	/**
	 * Logo shown on the barcode screen, a Java resource beside this class.
	 */
	public static Drawable getDrawable() {
		// Resources.getSystem() carries the system's display metrics rather than the app's, and
		// the drawable is scaled by those.
		return new BitmapDrawable(Resources.getSystem(), BitmapFactory.decodeStream(Utils.class.getResourceAsStream("logo.png")));
	}
}
