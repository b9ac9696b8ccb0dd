// Stand-in for the Cordova 2.x host: base class of plugins; the host sets the three fields.
package org.apache.cordova.api;

import android.content.Intent;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public abstract class Plugin implements IPlugin {

	public CordovaInterface cordova;
	public CordovaInterface ctx;
	public CordovaWebView webView;

	public abstract PluginResult execute(String action, JSONArray args, String callbackId);

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void onDestroy() {
	}

	/** Sends a later result for callbackId to the page. */
	public void success(PluginResult result, String callbackId) {
		webView.sendPluginResult(result, callbackId);
	}

	public void error(PluginResult result, String callbackId) {
		webView.sendPluginResult(result, callbackId);
	}
}
