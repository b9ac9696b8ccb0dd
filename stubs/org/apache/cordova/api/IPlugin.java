// Stand-in for the Cordova 2.x host: the plugin interface the host calls.
package org.apache.cordova.api;

import android.content.Intent;

import org.json.JSONArray;

public interface IPlugin {
	PluginResult execute(String action, JSONArray args, String callbackId);

	void onActivityResult(int requestCode, int resultCode, Intent intent);

	void onDestroy();
}
