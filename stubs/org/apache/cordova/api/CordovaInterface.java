// Stand-in for the Cordova 2.x host: what the activity hosting the web view offers to plugins.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
	Activity getActivity();

	Context getContext();

	void startActivityForResult(IPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(IPlugin plugin);

	Object onMessage(String id, Object data);

	ExecutorService getThreadPool();

	void cancelLoadUrl();
}
