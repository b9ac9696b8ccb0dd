package com.jallador;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Provides helper methods and constants for GCM functionality.
 * <p>
 * Most functionality contained in this helper requires the caller to provide a valid Android
 * Context object, for example by passing in the current Activity context.
 * <p>
 * This class has a private constructor as it is not meant to be instantiated.
 * Use GcmHelper solely for its static helper methods.
 */
public final class GcmHelper {

	/*
	 * SHARED PREFERENCE KEY DEFINITIONS
	 */
	public static final String GCM_PREFERENCES_FILE = "gcm_prefs";
	/**
	 * The registration ID and the version code are written together in one commit, and the ID is
	 * trusted only while the stored code equals the installed one.
	 */
	public static final String PREF_GCM_REGISTRATION_ID = "gcm_registration_id";
	/**
	 * An absent value reads as -1 in getPrefsApplicationVersionCode.
	 */
	public static final String PREF_APP_VERSION = "app_version";

	/** The GCM Sender Identifier (Project Number from Google APIs Console) */
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static final String TAG = "GcmHelper";

	private GcmHelper() {
	};

	/**
	 * The result string is only logged on the main thread and callers get no completion signal, so
	 * getPrefsRegistrationId can still return "" right after this call.
	 */
	public static void doRegistrationAsync(final Context context) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return doRegistration(context);
			}

			@Override
			protected void onPostExecute(String msg) {
				super.onPostExecute(msg);
				Log.i(TAG, "Registration result: " + msg);
			}
		};
		// The two nulls only fill the varargs; doInBackground ignores its params.
		task.execute(null, null);
	}

	/**
	 * Blocks on a network call, so keep it off the main thread. Returns a status text, not the ID;
	 * on IOException nothing is written and earlier stored values stay.
	 */
	public static String doRegistration(final Context context) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		String regId;
		try {
			regId = gcm.register(GCM_SENDER_ID);
		} catch (IOException e) {
			return "Unable to register with Google Cloud Messaging.\n"
					+ e.getMessage();
		}

		// Storing the version code next to the ID makes an app update invalidate this ID.
		SharedPreferences prefs = getGcmPreferences(context);
		prefs.edit()
			.putString(PREF_GCM_REGISTRATION_ID, regId)
			.putInt(PREF_APP_VERSION, getCurrentApplicationVersionCode(context))
			.commit();
		return "Device registered with GCM. ID=" + regId;
	}

	public static void doUnregistration(Context context) {
		// Only the ID is blanked and the version code is kept, so getPrefsRegistrationId returns
		// "" afterwards and LauncherActivity registers again on its next onCreate if GCM is
		// available.
		SharedPreferences prefs = getGcmPreferences(context);

		// erase the stored registration ID
		prefs.edit().putString(GcmHelper.PREF_GCM_REGISTRATION_ID, "").commit();
	}

	/**
	 * Convenience method to get the version code of the application as stored
	 * in shared preferences at the last registration.
	 * 
	 * @return The version code of this application as stored in shared
	 *         preferences, or -1 if none is stored.
	 */
	public static int getPrefsApplicationVersionCode(Context context) {
		return getGcmPreferences(context).getInt(PREF_APP_VERSION, -1);
	}

	/**
	 * Loads the GCM registration ID from shared preferences, validating the
	 * stored app version remains the same as the version code of this
	 * installation
	 * 
	 * @param context
	 *            Context to use to retrieve the shared preferences. This method
	 *            will completely discard the value if the stored app version
	 *            code value does not match the app version code of the current
	 *            install.
	 * @return The active GCM registration ID (if available in shared
	 *         preferences), or the empty string if no value could be found.
	 */
	public static String getPrefsRegistrationId(Context context) {
		// ignore the stored registration ID if the app version changed
		final boolean defaultToExisting = getPrefsApplicationVersionCode(context) == getCurrentApplicationVersionCode(context);
		// "" covers both "nothing stored" and "stored under another version"; callers treat "" as
		// unregistered.
		return defaultToExisting ? getGcmPreferences(context).getString(
				PREF_GCM_REGISTRATION_ID, "") : "";
	}

	/**
	 * Gets the version code of the currently installing package.
	 * 
	 * @return The version code of this application as managed by the Play Store
	 *         and installation manager.
	 */
	public static int getCurrentApplicationVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing own package becomes unchecked and propagates through
			// getPrefsRegistrationId and doRegistration.
			throw new RuntimeException("Could not get version code.");
		}
	}

	/**
	 * Determines whether Google Cloud Messaging is available on the current
	 * device.
	 * 
	 * @param context
	 *            The application context used to determine the availability
	 *            of GCM
	 * @return <code>true</code> if Google Play Services is available on this
	 *         device, otherwise <code>false</code>.
	 */
	public static boolean isGcmAvailable(Context context) {
		return isGcmAvailableCode(context) == ConnectionResult.SUCCESS;
	}

	/**
	 * Determines whether Google Cloud Messaging is available in the current
	 * application context, returning the detailed result code.
	 * 
	 * @param context
	 *            the application context used to determine GCM availability.
	 * @return A <code>ConnectionResult</code> status code. If the result
	 *         code is <code>ConnectionResult.SUCCESS</code>, then Google Play
	 *         Services is available and GCM is fully functional.
	 */
	public static int isGcmAvailableCode(Context context) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	}

	/**
	 * Gets a reference to the GCM shared preferences for the context provided.
	 * 
	 * @param context
	 *            Context to use to retrieve the shared preferences.
	 * @return The SharedPreferences object.
	 */
	private static SharedPreferences getGcmPreferences(Context context) {
		// Private file shared by every method in this class.
		return context.getSharedPreferences(GCM_PREFERENCES_FILE,
				Context.MODE_PRIVATE);
	}

}
