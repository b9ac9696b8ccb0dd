package com.jallador;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.norvirel.mobilesdk.Card;
import com.norvirel.mobilesdk.LicenseActivationDetails;
import com.norvirel.mobilesdk.LicenseDetails;
import com.norvirel.mobilesdk.VelmeNoController;
import com.norvirel.mobilesdk.WebServiceListener;

import cardservice.CardService;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: the card service replacement comes up, then Robolectric starts the app as the
 * launcher intent would and this prints what came up. Run with: mvn -B test -Dtest=Start
 */
@RunWith(AppTestRunner.class)
public class Start implements WebServiceListener {
	private String licence;

	@Test
	public void start() throws Exception {
		CardService service = CardService.start(0);
		System.setProperty("com.norvirel.mobilesdk.serviceAddress", "localhost:" + service.getPort());
		Application app = RuntimeEnvironment.getApplication();
		VelmeNoController.getInstance(app).setWebServiceListener(this);
		LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		for (int i = 0; i < 200 && licence == null; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		CordovaWebView page = a.findViewById(R.id.cordovaView);
		System.out.println("Started " + a.getComponentName().getClassName() + ", card service on port " + service.getPort()
				+ "\n  page loaded: " + shadowOf(page).getLastLoadedUrl()
				+ "\n  plugins registered: " + page.plugins.keySet()
				+ "\n  licence: " + licence
				+ "\n  Play services available: " + GcmHelper.isGcmAvailable(a)
				+ ", GCM registration ID: \"" + GcmHelper.getPrefsRegistrationId(a) + "\"");
		service.stop();
	}

	public void validateLicenseKeyCompleted(LicenseDetails details, int error, String message) {
		licence = "error " + error + ", valid " + (details != null && details.isValid()) + ", reply " + message;
	}

	public void activateLicenseKeyCompleted(LicenseActivationDetails details, int error, String message) {
	}

	public void processImageServiceCompleted(Card card, int error, String message) {
	}
}
