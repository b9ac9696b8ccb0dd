package com.jallador;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Set;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin handling GCM registration and delivery of push notifications
 * to the JavaScript side.
 */
public class NotificationsPlugin extends Plugin {

	private static final String TAG = "Notifications";

	/**
	 * Static so GcmIntentService can reach the view. It is null until JavaScript first calls
	 * execute; notifications arriving earlier are only logged.
	 */
	private static CordovaWebView globalWebView;

	private static final String ACTION_REGISTER = "register";
	private static final String ACTION_UNREGISTER = "unregister";
	private static final String ACTION_CHECK_FOR_PENDING_NOTIFICATIONS = "checkForPendingNotifications";
	private static final String ACTION_GET_SUBSCRIPTION_TOKEN = "getSubscriptionToken";

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result;
		// save the CordovaWebView for use in non-Cordova invoked methods
		// in this plugin (i.e. register and sendNotification)
		globalWebView = this.webView;

		if (ACTION_CHECK_FOR_PENDING_NOTIFICATIONS.equals(action)) {
			result = checkForPendingNotifications(data, callbackId);

		} else if (ACTION_GET_SUBSCRIPTION_TOKEN.equals(action)) {
			// Returns the current subscription token for the device
			result = getSubscriptionToken(data, callbackId);

		} else if (ACTION_UNREGISTER.equals(action)) {
			// clears the token stored in prefs
			result = unregister(data, callbackId);

		} else if (ACTION_REGISTER.equals(action)) {
			// starts registration with GCM
			result = register(data, callbackId);

		} else {
			// Unknown actions return INVALID_ACTION without side effects.
			result = new PluginResult(Status.INVALID_ACTION);
		}

		return result;
	}
	
	private PluginResult checkForPendingNotifications(JSONArray data,
			String callbackId) {
		// nothing is queued natively; always report success
		return new PluginResult(Status.OK);
	}

	private PluginResult getSubscriptionToken(JSONArray data, String callbackId) {
		PluginResult result;

		// The token is "" when unregistered or after an app update.
		String regId = GcmHelper.getPrefsRegistrationId(cordova.getActivity());
		JSONObject asJson = new JSONObject();
		try {
			// put throws only for a null name or a non-finite number, and neither occurs here.
			asJson.put("token", regId).put("platform", "GoogleCloudMessaging");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = new PluginResult(Status.OK, asJson);

		return result;

	}

	private PluginResult unregister(JSONArray data, String callbackId) {
		GcmHelper.doUnregistration(cordova.getActivity());
		return new PluginResult(Status.OK);
	}

	private PluginResult register(JSONArray data, String callbackId) {
		// execute registration and send result via return value
		PluginResult result;

		final Activity context = cordova.getActivity();
		int available = GcmHelper.isGcmAvailableCode(context);

		if (available == ConnectionResult.SUCCESS) {
			// OK means registration has started, not finished; the ID reaches prefs later.
			GcmHelper.doRegistrationAsync(context);
			result = new PluginResult(Status.OK);
		} else {
			// show an alert in the web view for errors the user can resolve
			if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
				String errorMessage = getConnectionResultErrorMessage(available);

				// Quotes are escaped because the message goes inside a double-quoted JavaScript
				// string literal.
				errorMessage = errorMessage.replace("\"", "\\\""); 
				// Set at the top of execute, so it is non-null on this path.
				globalWebView
						.sendJavascript("navigator.notification.alert(\""
								+ errorMessage + "\",null, 'ACME APP');");
			}

			result = new PluginResult(Status.ERROR,
					"Google Play is not available; unable to register with Google Cloud Messaging.");
		}
		return result;
	}

	/**
	 * Sends a Bundle notification message to the JavaScript side.
	 * @param messageBundle
	 */
	public static void sendNotification(Bundle messageBundle) {

		// Empty or null bundles are dropped before any JSON is built.
		if ((messageBundle == null) || (messageBundle.size() == 0)) {
			Log.i(TAG, "Sent notification is empty.");
			return;
		}

		JSONObject json = new JSONObject();
		Set<String> keys = messageBundle.keySet();
		for (String key : keys) {
			try {
				// A value the JSONObject rejects loses only that key; the other keys are still
				// sent.
				json.put(key, messageBundle.get(key));
			} catch (JSONException e) {
				Log.w(TAG,
						"Exception while converting Bundle to JSONObject");
				Log.w(TAG, e);
			}
		}

		sendNotification(json);
	}

	/**
	 * Sends a JSONObject notification message to the JavaScript side.
	 * @param notification
	 */
	public static void sendNotification(JSONObject notification) {
		if ((notification == null) || notification.length() == 0) {
			Log.i(TAG, "Sent notification is empty.");
			return;
		}

		// A local copy keeps one view for the whole call even if execute reassigns the field.
		CordovaWebView gwv = globalWebView;
		if (gwv == null) {
			Log.w(TAG, "Skipped display of notification:"
					+ notification.toString());
		} else {
			String name = "window.notifications.handle";
			String statementEnd = ";";
			String convert = "var userInfo = ";

			StringBuilder jsBuilder = new StringBuilder();

			// Produces, for {"a":"b"}: var userInfo =
			// {"a":"b"};window.notifications.handle(userInfo); JSON text is a valid JavaScript
			// object literal.
			jsBuilder.append(convert).append(notification.toString())
					.append(statementEnd);
			jsBuilder.append(name).append("(userInfo);");

			String javascriptToExecute = jsBuilder.toString();

			gwv.sendJavascript(javascriptToExecute);
		}
	}

	/**
	 * Convenience method for getting the connection result error message for
	 * showing to the user.
	 * 
	 * @param errorCode The detailed connection result error code as determined
	 * 			by a <code>ConnectionResult</code> object.
	 * @return the error details to show in UI as a message.
	 */ 
	@SuppressWarnings("deprecation")
	private String getConnectionResultErrorMessage(int errorCode) {
		String errorMessage = null;

		switch (errorCode) {
		// SERVICE_MISSING gets a fixed message; other codes use the library's string.
		case ConnectionResult.SERVICE_MISSING:
			errorMessage = "Google Play is not available on your device.";
			break;
		default:
			errorMessage = GooglePlayServicesUtil.getErrorString(errorCode);
			break;
		}

		return errorMessage;
	}

}
