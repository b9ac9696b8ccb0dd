// Stand-in for the Cordova 2.x host: the web view that loads the app's page, registers the plugins
// named in res/xml/config.xml and carries calls and results between the page and the plugins.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaWebView extends WebView {

	/** The page's side of the bridge, put into the page each time a page has loaded. */
	static final String BRIDGE = "if (!window.cordova) { window.cordova = { n: 0, calls: {},"
			+ " exec: function(success, fail, service, action, args) {"
			+ "  var id = service + cordova.n++; cordova.calls[id] = [success, fail];"
			+ "  cordovaNative.exec(service, action, id, JSON.stringify(args || [])); },"
			+ " callback: function(id, status, message, keep) {"
			+ "  var c = cordova.calls[id]; if (!c) return; if (!keep) delete cordova.calls[id];"
			+ "  var f = c[status == 'OK' ? 0 : 1]; if (f) f(message); } };"
			+ " navigator.notification = { alert: function(message, done, title) {"
			+ "  alert((title ? title + ': ' : '') + message); if (done) done(); } }; }";

	/** The plugins by service name, each made once. */
	public final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final CordovaInterface cordova;
	private final Handler ui = new Handler(Looper.getMainLooper());

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		cordova = (CordovaInterface) context;
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, "cordovaNative");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The injected bridge's navigator.notification.alert uses the page's own alert
				// dialog, where Cordova's notification plugin shows a native one.
				evaluateJavascript(BRIDGE, null);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String url) {
				try {
					cordova.onMessage("onReceivedError", new JSONObject().put("errorCode", errorCode)
							.put("description", description).put("url", url));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
		// Makes every listed plugin now; Cordova makes one on its first call unless marked to load
		// at startup.
		loadPlugins(context);
	}

	private void loadPlugins(Context context) {
		XmlResourceParser xml = context.getResources().getXml(
				context.getResources().getIdentifier("config", "xml", context.getPackageName()));
		try {
			for (int e = xml.next(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlResourceParser.START_TAG && xml.getName().equals("plugin")) {
					Plugin plugin = (Plugin) Class.forName(xml.getAttributeValue(null, "value"))
							.newInstance();
					plugin.cordova = cordova;
					plugin.ctx = cordova;
					plugin.webView = this;
					plugins.put(xml.getAttributeValue(null, "name"), plugin);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Called by the page's cordova.exec; runs the plugin on the UI thread. */
	@JavascriptInterface
	public void exec(final String service, final String action, final String callbackId,
			final String argsJson) {
		ui.post(new Runnable() {
			public void run() {
				try {
					// An unknown service name throws NullPointerException and unreadable arguments
					// a RuntimeException, on the UI thread; Cordova instead sends the page a
					// class-not-found or JSON error result.
					sendPluginResult(plugins.get(service).execute(action, new JSONArray(argsJson),
							callbackId), callbackId);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Hands a result to the page's callback, except NO_RESULT. */
	public void sendPluginResult(PluginResult result, String callbackId) {
		if (!result.isNoResult()) {
			sendJavascript(result.toCallbackString(callbackId));
		}
	}

	/** Runs the text in the page, on the UI thread. */
	public void sendJavascript(final String statement) {
		ui.post(new Runnable() {
			public void run() {
				evaluateJavascript(statement, null);
			}
		});
	}

	public void handleDestroy() {
		for (Plugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
		destroy();
	}
}
