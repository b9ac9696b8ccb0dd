// Stand-in for the Cordova 2.x host: a plugin's answer to one call from the page.
package org.apache.cordova.api;

import org.json.JSONObject;

public class PluginResult {

	public enum Status { NO_RESULT, OK, INVALID_ACTION, ERROR }

	final Status status;
	/** The message as JavaScript text. */
	final String message;
	boolean keepCallback;

	public PluginResult(Status status) {
		this.status = status;
		// Cordova's one-argument constructor sends a stock status message, while this stub sends
		// JavaScript null.
		this.message = "null";
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.message = message.toString();
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	/** The page's callback function called with this result. */
	public String toCallbackString(String callbackId) {
		return "cordova.callback(" + JSONObject.quote(callbackId) + ",\"" + status + "\","
				+ message + "," + keepCallback + ");";
	}

	public boolean isNoResult() {
		return status == Status.NO_RESULT;
	}
}
