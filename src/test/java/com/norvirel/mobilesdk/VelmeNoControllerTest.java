package com.norvirel.mobilesdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.jallador.AppTestRunner;
import com.jallador.LauncherActivity;
import com.microblink.recognizers.barcode.pdf417.Pdf417RecognizerSettings;
import com.norvirel.mobilesdk.detect.CameraCardDetectAuto;
import com.norvirel.mobilesdk.detect.CameraCardDetectManual;
import com.norvirel.mobilesdk.detect.PDF417.CameraPDF417;
import com.norvirel.mobilesdk.exceptions.*;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import cardservice.CardService;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class VelmeNoControllerTest implements WebServiceListener {
	static final String ADDR = "com.norvirel.mobilesdk.serviceAddress";
	Object got;
	int err;
	Activity a;
	VelmeNoController c;
	Bitmap front = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);

	public void processImageServiceCompleted(Card d, int e, String m) { got = d; err = e; }
	public void validateLicenseKeyCompleted(LicenseDetails d, int e, String m) { got = d; err = e; }
	public void activateLicenseKeyCompleted(LicenseActivationDetails d, int e, String m) { got = d; err = e; }

	@Before
	public void setUp() throws Exception {
		field("instance").set(null, null);
		a = Robolectric.setupActivity(Activity.class);
		c = VelmeNoController.getInstance(a);
		c.setWebServiceListener(this);
		err = -1;
	}

	@After
	public void tearDown() {
		System.clearProperty(ADDR);
	}

	static Field field(String name) throws Exception {
		Field f = VelmeNoController.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	void await() throws Exception {
		for (int i = 0; i < 1500 && err < 0; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	void process(int type, String pdf417) throws Exception {
		ProcessImageRequestOptions o = ProcessImageRequestOptions.getInstance();
		o.CSSNCardType = type;
		err = -1;
		c.callProcessImageServices(front, null, pdf417, a, o);
		await();
	}

	@Test
	public void serviceRefusesLicenceSoCaptureIsRefused() throws Exception {
		CardService s = CardService.start(0);
		System.setProperty(ADDR, "localhost:" + s.getPort());
		try {
			LauncherActivity l = Robolectric.setupActivity(LauncherActivity.class);
			await();
			assertEquals(0, err);
			assertFalse(((LicenseDetails) got).isValid());
			err = -1;
			c.activateLicenseKey("KEY");
			await();
			assertEquals(0, err);
			assertFalse(((LicenseActivationDetails) got).isActivated());
			try {
				c.showCameraInterface(l, 3, true);
				fail();
			} catch (AuthorizationException e) {
			}
		} finally {
			s.stop();
		}
	}

	@Test
	public void withoutNetwork() throws Exception {
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		try {
			c.showCameraInterface(a, 3, true);
			fail();
		} catch (ConnectionException e) {
		}
		process(3, "x");
		assertEquals(1, err);
		assertNull(got);
	}

	@Test
	public void behindTheCheckEachCardTypeAndSideStartsItsScreen() throws Exception {
		field("licenseDetails").set(c, new Gson().fromJson("{\"IsValid\":true,\"ShowWatermark\":true,\"WatermarkText\":\"W\"}", LicenseDetails.class));
		c.setWidth(1009);
		c.setHeight(637);
		c.showCameraInterface(a, 3, false);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(CameraPDF417.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getParcelableArrayExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY")[0] instanceof Pdf417RecognizerSettings);
		assertTrue(i.getBooleanExtra("WATERMARK", false));
		assertFalse(i.hasExtra("PDF417BARCODEDIALOG") || i.hasExtra("CARDTYPE"));
		assertEquals("W", c.getWatermarkText());

		c.showCameraInterface(a, 2, true);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(CameraCardDetectAuto.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("CARDTYPE", 0));
		assertEquals(1009, i.getIntExtra("width", 0));
		assertEquals(637, i.getIntExtra("height", 0));
		assertFalse(i.getBooleanExtra("tablet", true));
		assertTrue(i.getBooleanExtra("WATERMARK", false));

		RuntimeEnvironment.setQualifiers("+large");
		Activity t = Robolectric.setupActivity(Activity.class);
		c.showCameraInterface(t, 3, true);
		i = shadowOf(t).getNextStartedActivity();
		assertEquals(CameraCardDetectManual.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("CARDTYPE", 0));
		assertTrue(i.getBooleanExtra("tablet", false));

		AppContext.getInstance().setCroppingInProgress(true);
		try {
			c.showCameraInterface(a, 1, true);
			fail();
		} catch (TaskAlreadyRunningException e) {
		} finally {
			AppContext.getInstance().setCroppingInProgress(false);
		}
	}

	@Test
	public void noBarcodeGivesEmptyCard() throws Exception {
		CardService s = CardService.start(0);
		System.setProperty(ADDR, "localhost:" + s.getPort());
		try {
			process(3, "");
			assertEquals(0, err);
			assertTrue(((DriversLicenseCardDuplex) got).isEmpty());
		} finally {
			s.stop();
		}
	}

	int status;
	String body = "{}";

	@Test
	public void timeoutAndFailureErrorCodes() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream("stubs/cardservice/localhost.p12"), pw);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/", x -> {
			x.getRequestBody().readAllBytes();
			x.sendResponseHeaders(status, body.length());
			x.getResponseBody().write(body.getBytes());
			x.close();
		});
		s.start();
		System.setProperty(ADDR, "localhost:" + s.getAddress().getPort());
		try {
			status = 408;
			process(2, null);
			assertEquals(6, err);
			status = 500;
			process(2, null);
			assertEquals(5, err);
			assertNull(got);
		} finally {
			s.stop(0);
		}
	}
}
