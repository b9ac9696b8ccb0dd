/*
 * Hosts the Cordova web view full screen and serves as its CordovaInterface. onCreate configures
 * the view, starts GCM registration when no usable ID is stored, then loads the bundled start
 * page. Plugins reach back through onMessage, the activity-result methods and getThreadPool. The
 * pool exists only from onCreate or onResume until the next onPause. Load errors arrive through
 * onMessage and end in a blocking dialog that closes the activity.
 */
package com.jallador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.norvirel.mobilesdk.VelmeNoController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.IPlugin;
import org.json.JSONObject;

public class LauncherActivity extends FragmentActivity implements
	CordovaInterface {

    private static final String TAG = "TAG";
    
    /**
     * Plugin that receives the next onActivityResult; each call to startActivityForResult or
     * setActivityResultCallback replaces it.
     */
    private IPlugin activityResultCallback;
    /**
     * Null until a plugin starts an activity for a result, after which it holds a Boolean.
     */
    private Object keepRunning;
    private Object activityResultKeepRunning;
    
    CordovaWebView cwv;
    /**
     * Recreated in onResume, then shut down and nulled in onPause, so getThreadPool returns null
     * while the activity is paused.
     */
    private ExecutorService threadPool;
    VelmeNoController velmeNoControllerInstance = null;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	threadPool = Executors.newCachedThreadPool();

	// Window features must be requested before setContentView adds content, or Android throws.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.main);

	// The layout must provide a CordovaWebView under this id; if the lookup returns null, the next
	// line throws a NullPointerException.
	cwv = (CordovaWebView) findViewById(R.id.cordovaView);

	WebSettings settings = cwv.getSettings();
	String appCachePath = this.getCacheDir().getAbsolutePath();

	// Application cache files go under the app's private cache directory, and file access lets the
	// view read the bundled asset pages.
	settings.setAppCachePath(appCachePath);
	settings.setAllowFileAccess(true);
	settings.setAppCacheEnabled(true);
	settings.setNavDump(false);

	velmeNoControllerInstance = VelmeNoController.getInstance(this);
	velmeNoControllerInstance.setLicensekey("YOUR_LICENSE_KEY");

	// check if GCM is available and has been registered; if not, register
	if ((GcmHelper.isGcmAvailable(this))
			&& GcmHelper
					.getPrefsRegistrationId(this).equals("")) {
		// Registration does not exist (or does not match current
		// application version), so trigger registration.
		GcmHelper.doRegistrationAsync(this);
		// Logged as soon as the task starts; the task logs the registration outcome itself when it
		// finishes.
		Log.i(TAG, "Registering device with GCM.");
	}

	// Loaded last, once the settings are in place.
	cwv.loadUrl("file:///android_asset/www/index.html");
    }

    @Override
    protected void onPause() {
    	super.onPause();
		// A pool obtained before the pause keeps running its queued tasks but rejects new ones
		// afterwards.
		threadPool.shutdown();
		threadPool = null;
		// pauseTimers pauses JavaScript timers for every web view in the process, and resumeTimers
		// in onResume undoes it.
		cwv.pauseTimers();
    }
    
    @Override
    protected void onResume() {
	    super.onResume();
	    threadPool = Executors.newCachedThreadPool();
	    cwv.resumeTimers();
    }
    
    public void onDestroy() {
	super.onDestroy();
	// Null when the layout lookup found no view.
	if (cwv != null) {
	    cwv.handleDestroy();
	}
    }

    /**
     * Maps a WebViewClient error code to a title and message. Codes not listed leave the message
     * null, and then no dialog is shown. For example, ERROR_TIMEOUT shows "Connection Timeout"
     * with the same text as ERROR_CONNECT.
     */
    public void onReceivedError(int errorCode, String description,
	    String failingUrl) {
	String title = null;
	String message = null;

	if (errorCode == WebViewClient.ERROR_AUTHENTICATION) {
	    title = "Auth Error";
	    message = "User authentication failed on server.";
	} else if (errorCode == WebViewClient.ERROR_CONNECT) {
	    title = "Connection";
	    message = "Could not connect to server.  Check your connection and try again.";
	} else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
	    title = "File";
	    message = "File not found.";
	} else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
	    title = "SSL Handshake Failed";
	    message = "Failed to perform SSL handshake";
	} else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
	    title = "Host Lookup Error";
	    message = "Server or proxy hostname lookup failed.";
	} else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
	    title = "Proxy Auth Error";
	    message = "User authentication failed on proxy.";
	} else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
	    title = "Redirect Loop Error";
	    message = "Too many redirects.";
	} else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME) {
	    title = "Auth Scheme Error";
	    message = "Unsupported authentication scheme (not basic or digest).";
	} else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
	    title = "URI Scheme Error";
	    message = "Unsupported URI scheme.";
	} else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
	    title = "Connection Timeout";
	    message = "Could not connect to server.  Check your connection and try again.";
	} else if (errorCode == WebViewClient.ERROR_BAD_URL) {
	    title = "Malformed URL";
	    message = "Check entered URL..";
	} else if (errorCode == WebViewClient.ERROR_FILE) {
	    title = "File";
	    message = "Generic file error.";
	} else if (errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
	    title = "Too Many Requests";
	    message = "Too many requests during this load.";
	} else if (errorCode == WebViewClient.ERROR_UNKNOWN) {
	    title = "Unknown Error";
	    message = "Generic error.";
	} else if (errorCode == WebViewClient.ERROR_IO) {
	    title = "IO Error";
	    message = "The server failed to communicate. Try again later.";
	}

	if (message != null) {
	    // The dialog cannot be cancelled, so OK is the only way out, and OK closes the activity
	    // with RESULT_CANCELED.
	    new AlertDialog.Builder(this)
		    .setMessage(message)
		    .setTitle(title)
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setCancelable(false)
		    .setPositiveButton("OK",
			    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
					int id) {
				    LauncherActivity.this.setResult(Activity.RESULT_CANCELED);
				    LauncherActivity.this.finish();

				}
			    }).show();
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Acts only on the first back press, and only when the web view has history; held-down repeats
	// and other keys go to the default handling.
	if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0
		&& cwv != null && cwv.canGoBack()) {
	    Log.d(TAG, "in onKeyDown (BACK)");
	    String pageTitle = cwv.getTitle();
	    Log.d(TAG, String.valueOf(pageTitle));
	    if (pageTitle != null) {
		// Titles are matched without regard to case by upper-casing them first; for example,
		// "Error loading page" contains "ERROR" and finishes the activity.
		pageTitle = pageTitle.toUpperCase();
		Log.d(TAG, pageTitle);
		if (pageTitle.indexOf("ERROR") > -1) {
		    Log.d(TAG, "going BACK on ERROR PAGE - exiting");
		    finish();
		} else if (pageTitle.indexOf("WEBPAGE NOT AVAILABLE") > -1) {
		    Log.d(TAG, "going BACK on UNAVAILABLE PAGE - exiting");
		    finish();
		} else if (pageTitle.indexOf("PAGE CANNOT BE FOUND") > -1) {
		    Log.d(TAG, "going BACK on UNAVAILABLE PAGE - exiting");
		    finish();
		} else if (pageTitle.indexOf("ELEAD ONE LOGIN") > -1) {
		    Log.d(TAG, "going BACK on LOGIN PAGE - exiting");
		    finish();
		} else if (pageTitle.indexOf("EXITABLE") > -1) {
		    Log.d(TAG, "going BACK on EXITABLE PAGE - exiting");
		    finish();
		}
	    }
	    // The event is consumed even when no marker matched, so the activity's default back
	    // handling is skipped.
	    return true;
	} else {
	    return super.onKeyDown(keyCode, event);
	}
    }

    @Override
    public Object onMessage(String id, Object data) {
    	// Only the onReceivedError message is handled. Its data must be a JSONObject, and missing
    	// fields read as 0 or an empty string through optInt and optString.
    	if ("onReceivedError".equals(id)) {
    	    JSONObject d = (JSONObject) data;
    	    onReceivedError(d.optInt("errorCode"), d.optString("description"), d.optString("url"));
    	}
    	return null;
    }
    
    @Override
    public void setActivityResultCallback(IPlugin plugin) {
    	this.activityResultCallback = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
    	// Copied to a local so that the null check and the call see the same plugin.
    	IPlugin callback = this.activityResultCallback;
	    if (callback != null) {
	        callback.onActivityResult(requestCode, resultCode, intent);
	    }
	}
    
    public Context getContext() {
    	return this; 
    }

    public Activity getActivity() {
    	return this;
    }
    
    /**
     * Launch an activity for which you would like a result when it finished. When this activity exits, 
     * your onActivityResult() method will be called.
     * 
     * @param command			The command object
     * @param intent			The intent to start
     * @param requestCode		The request code that is passed to callback to identify the activity
     */
    @Override
    public void startActivityForResult(IPlugin command, Intent intent, int requestCode) {
    	this.activityResultCallback = command;
    	// Saves the current keepRunning value before it is cleared below.
    	this.activityResultKeepRunning = this.keepRunning;

    	// clear keepRunning while a plugin waits for a result
    	if (command != null) {
    		// Autoboxed to a Boolean because the field is typed Object.
    		this.keepRunning = false;
    	}

    	// Start activity
    	super.startActivityForResult(intent, requestCode);
	}
    
    public void cancelLoadUrl() { }
    
    /**
     * Returns the pool created in onCreate or the latest onResume, or null between onPause and
     * onResume.
     */
    public ExecutorService getThreadPool() {
    	return threadPool;
    }
}
