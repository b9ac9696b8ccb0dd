/*
 * Robolectric tests of LauncherActivity that drive it through its Cordova web view. launch builds
 * and sets up the activity, optionally faking Google Play services by installing their package.
 * call invokes a plugin the way the page's bridge does, and page drains the main looper,
 * collecting the JavaScript the app sent back. Tests compare that JavaScript with strings built by
 * result, which mirrors the cordova.callback call for callback id cb. GCM registration runs off
 * the main thread, so registrationId polls shared preferences before checking them.
 */
package com.jallador;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.renvovia.plugins.licensescanner.LicenseScanner;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(AppTestRunner.class)
public class LauncherActivityTest {
	ActivityController<LauncherActivity> c;
	LauncherActivity a;
	CordovaWebView cwv;

	void launch(boolean playServices) {
		// Play services must be present before setup for the registration at launch to find them.
		if (playServices) installPlayServices();
		c = Robolectric.buildActivity(LauncherActivity.class).setup();
		a = c.get();
		cwv = a.findViewById(R.id.cordovaView);
	}

	void installPlayServices() {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** Runs the main looper; returns the JavaScript run in the page meanwhile. */
	String page() {
		StringBuilder s = new StringBuilder();
		String last = shadowOf(cwv).getLastEvaluatedJavascript();
		ShadowLooper l = shadowOf(getMainLooper());
		// Runs one task at a time so each evaluated script is caught before the next one replaces
		// it.
		while (!l.isIdle()) {
			l.runOneTask();
			String js = shadowOf(cwv).getLastEvaluatedJavascript();
			// Uses reference comparison: a script is appended whenever the shadow returns a
			// different string object from the last one seen.
			if (js != last) s.append(last = js);
		}
		return s.toString();
	}

	/** A call as the page's cordova.exec makes it. */
	String call(String service, String action, String args) {
		((CordovaWebView) shadowOf(cwv).getJavascriptInterface("cordovaNative")).exec(service, action, "cb", args);
		return page();
	}

	String result(String status, String message) {
		// Example: result("OK", "null") gives cordova.callback("cb","OK",null,false); the message
		// is inserted as raw JSON, so string messages need their own quotes.
		return "cordova.callback(\"cb\",\"" + status + "\"," + message + ",false);";
	}

	String registrationId() throws InterruptedException {
		// Polls up to 100 × 50 ms = 5 s for a non-empty stored id, then drains the looper.
		for (int i = 0; i < 100 && GcmHelper.getPrefsRegistrationId(a).isEmpty(); i++) Thread.sleep(50);
		page();
		// Registration must also have stored app version code 1, and the id must be 36 characters
		// long.
		assertEquals(1, GcmHelper.getPrefsApplicationVersionCode(a));
		String id = GcmHelper.getPrefsRegistrationId(a);
		assertEquals(36, id.length());
		return id;
	}

	@Test
	public void launchLoadsPageWithPluginsAndRegistersGcm() throws Exception {
		launch(true);
		assertSame(a.cwv, cwv);
		assertEquals("file:///android_asset/www/index.html", shadowOf(cwv).getLastLoadedUrl());
		assertEquals("[NotificationsPlugin, LicenseScanner]", cwv.plugins.keySet().toString());
		assertTrue(cwv.plugins.get("LicenseScanner") instanceof LicenseScanner);
		// Every plugin must have received the activity as both cordova and ctx, and the same web
		// view.
		for (Plugin p : cwv.plugins.values()) {
			assertSame(a, p.cordova);
			assertSame(a, p.ctx);
			assertSame(cwv, p.webView);
		}
		registrationId();
		// Pausing drops the thread pool and resuming creates it again; the final pause, stop and
		// destroy must also destroy the web view.
		c.pause();
		assertNull(a.getThreadPool());
		c.resume();
		assertNotNull(a.getThreadPool());
		c.pause().stop().destroy();
		assertTrue(shadowOf(cwv).wasDestroyCalled());
	}

	@Test
	public void pageCallsReachNotificationsPlugin() throws Exception {
		launch(false);
		// Installed after launch, so registration happens only when the page calls register.
		installPlayServices();
		assertEquals(result("OK", "null"), call("NotificationsPlugin", "register", "[]"));
		String id = registrationId();
		String token = "{\"token\":\"%s\",\"platform\":\"GoogleCloudMessaging\"}";
		assertEquals(result("OK", String.format(token, id)), call("NotificationsPlugin", "getSubscriptionToken", "[]"));
		// After unregister, the token's id is empty.
		assertEquals(result("OK", "null"), call("NotificationsPlugin", "unregister", "[]"));
		assertEquals(result("OK", String.format(token, "")), call("NotificationsPlugin", "getSubscriptionToken", "[]"));
		assertEquals(result("OK", "null"), call("NotificationsPlugin", "checkForPendingNotifications", "[]"));
		// An action the plugin does not know gets INVALID_ACTION rather than an error.
		assertEquals(result("INVALID_ACTION", "null"), call("NotificationsPlugin", "subscribe", "[]"));
	}

	@Test
	public void registerWithoutPlayServicesAlertsInPage() {
		launch(false);
		assertEquals("navigator.notification.alert(\"Google Play is not available on your device.\",null, 'ACME APP');"
				+ result("ERROR", "\"Google Play is not available; unable to register with Google Cloud Messaging.\""),
				call("NotificationsPlugin", "register", "[]"));
		// -1 shows that nothing was stored when Play services are missing.
		assertEquals(-1, GcmHelper.getPrefsApplicationVersionCode(a));
	}

	@Test
	public void backExitsOnExitableTitleOnly() {
		launch(false);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back only navigates within the history until the current entry's title is the exitable
		// one; then it finishes the activity.
		shadowOf(cwv).setCanGoBack(true);
		shadowOf(cwv).pushEntryToHistory("Account");
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(a.isFinishing());
		shadowOf(cwv).pushEntryToHistory("Exitable page");
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(a.isFinishing());
	}

	@Test
	public void loadErrorShowsDialogAndOkCancels() {
		launch(false);
		// Simulates a host-lookup failure. The dialog's title and message must come from
		// ERROR_HOST_LOOKUP, and OK must finish the activity with RESULT_CANCELED once the looper
		// runs.
		shadowOf(cwv).getWebViewClient().onReceivedError(cwv, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://x/");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Host Lookup Error", shadowOf(d).getTitle());
		assertEquals("Server or proxy hostname lookup failed.", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		page();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void activityResultReachesStartingPlugin() {
		launch(false);
		final int[] got = new int[2];
		Plugin p = new Plugin() {
			public PluginResult execute(String action, JSONArray args, String callbackId) {
				return null;
			}

			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				got[0] = requestCode;
				got[1] = resultCode;
			}
		};
		// The plugin passed here must get onActivityResult with request code 7 and the result code
		// the started activity returns.
		a.startActivityForResult(p, new Intent("pick"), 7);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertArrayEquals(new int[] { 7, Activity.RESULT_OK }, got);
	}

	@Test
	public void gcmMessageEndsInPage() {
		launch(false);
		// Called first, as the page would be, before any message arrives.
		call("NotificationsPlugin", "checkForPendingNotifications", "[]");
		shadowOf(a.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
		a.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.jallador")
				.putExtra("title", "Hi"));
		page();
		Intent started = shadowOf(a.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// The wake lock is held from the broadcast until the service finishes handling the intent;
		// afterwards it must be released.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		String js = page();
		// The page must receive a userInfo object containing the title extra, followed by a call
		// to window.notifications.handle with it.
		assertTrue(js, js.matches("var userInfo = \\{.*\"title\":\"Hi\".*\\};window.notifications.handle\\(userInfo\\);"));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
