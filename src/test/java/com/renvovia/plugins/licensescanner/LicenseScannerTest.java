package com.renvovia.plugins.licensescanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.ViewGroup;

import cardservice.CardService;
import com.google.gson.Gson;
import com.jallador.AppTestRunner;
import com.jallador.LauncherActivity;
import com.jallador.R;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.barcode.pdf417.Pdf417ScanResult;
import com.norvirel.mobilesdk.LicenseDetails;
import com.norvirel.mobilesdk.VelmeNoController;
import com.norvirel.mobilesdk.detect.CameraCardDetectManual;
import com.norvirel.mobilesdk.detect.CameraPreviewManual;
import com.norvirel.mobilesdk.detect.PDF417.CameraPDF417;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class LicenseScannerTest {
	private static final String[][] LICENCES = {
		{ "@\n\u001e\rANSI 636014040002DL00410278ZC03190024DLDAQD1234567\nDCSSMITH\nDACJOHN\nDADQUINCY\nDBB06121985\nDAJCA\n"
				+ "DAG123 MAIN ST\nDAISACRAMENTO\nDAK958140000  \r",
			"{\"FirstName\":\"JOHN\",\"MiddleName\":\"QUINCY\",\"LastName\":\"SMITH\",\"DateOfBirth\":\"06-12-1985\",\"License\":\"D1234567\","
				+ "\"State\":\"CA\",\"StreetAddress\":\"123 MAIN ST\",\"City\":\"SACRAMENTO\",\"Zip\":\"95814\"}" },
		{ "@\n\u001e\rANSI 636020030002DL00290200DL\nDAQ987654321\nDCSO'NEIL\nDCTMARY,ANN\nDBB19790302\nDAJCO\nDAG45 PINE AVE\n"
				+ "DAIDENVER\nDAK80202\r",
			"{\"FirstName\":\"MARY\",\"MiddleName\":\"ANN\",\"LastName\":\"O'NEIL\",\"DateOfBirth\":\"03-02-1979\",\"License\":\"987654321\","
				+ "\"State\":\"CO\",\"StreetAddress\":\"45 PINE AVE\",\"City\":\"DENVER\",\"Zip\":\"80202\"}" } };
	private static final PrintStream STDOUT = System.out;
	private CardService service;
	private LauncherActivity launcher;
	private CordovaWebView page;
	private Field licence;

	@Before
	public void launch() throws Exception {
		service = CardService.start(0);
		System.setProperty("com.norvirel.mobilesdk.serviceAddress", "localhost:" + service.getPort());
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		licence = VelmeNoController.class.getDeclaredField("licenseDetails");
		licence.setAccessible(true);
		licence.set(VelmeNoController.getInstance(), null);
		launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		page = launcher.findViewById(R.id.cordovaView);
		await(() -> licence.get(VelmeNoController.getInstance()) != null);
	}

	@After
	public void stop() {
		service.stop();
		System.setOut(STDOUT);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call() && i < 600; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private String pageGets(String id) {
		String js = shadowOf(page).getLastEvaluatedJavascript();
		return js != null && js.startsWith("cordova.callback(\"" + id + "\"") ? js : null;
	}

	private String scan(String id, String args) {
		page.exec("LicenseScanner", "scan", id, args);
		shadowOf(getMainLooper()).idle();
		return pageGets(id);
	}

	@Test
	public void missingArgumentsOrRefusedLicenceAnswerError() {
		assertEquals("cordova.callback(\"a\",\"ERROR\",null,false);", scan("a", "[\"front\"]"));
		assertEquals("cordova.callback(\"b\",\"ERROR\",null,false);", scan("b", "[\"front\",\"back\"]"));
	}

	@Test
	public void scanSendsTheLicenceFieldsToThePage() throws Exception {
		licence.set(VelmeNoController.getInstance(), new Gson().fromJson("{\"IsValid\":true}", LicenseDetails.class));
		File face = new File(launcher.getExternalFilesDir(null), "faceImage.jpg");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		for (int n = 0; n < LICENCES.length; n++) {
			String[] l = LICENCES[n];
			String id = "scan" + n;
			face.delete();
			assertNull(scan(id, "[\"front\",\"back\"]"));
			Intent intent = shadowOf(launcher).getNextStartedActivity();
			CameraCardDetectManual manual = Robolectric.buildActivity(CameraCardDetectManual.class, intent).setup().get();
			CameraPreviewManual preview = (CameraPreviewManual) ((ViewGroup) ((ViewGroup) manual.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
			Field camera = preview.getClass().getSuperclass().getDeclaredField("camera");
			camera.setAccessible(true);
			preview.onPictureTaken(cardPhoto(), (Camera) camera.get(preview));
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& "Flip the driver's license to scan the barcode.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			intent = shadowOf(launcher).getNextStartedActivity();
			CameraPDF417 barcode = Robolectric.buildActivity(CameraPDF417.class, intent).setup().get();
			for (int i = 0; i < 5; i++) {
				barcode.onScanningDone(new BaseRecognitionResult[] { new Pdf417ScanResult(l[0]) }, null);
			}
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			await(() -> pageGets(id) != null);
			assertEquals("cordova.callback(\"" + id + "\",\"OK\"," + l[1] + ",false);", pageGets(id));
			assertFalse(progress.isShowing());
			byte[] jpeg = Files.readAllBytes(face.toPath());
			assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() > 0);
		}
		// the holder's details reach the page alone
		assertFalse(printed.toString().contains("SMITH") || ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("SMITH")));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "faceImage.jpg").exists());
	}

	/** A light card with a darker photo on the left, lying on a dark table. */
	private static byte[] cardPhoto() {
		Bitmap photo = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.rgb(30, 30, 30));
		canvas.clipRect(212, 210, 1068, 750);
		canvas.drawColor(Color.rgb(225, 225, 235));
		canvas.clipRect(240, 300, 480, 620);
		canvas.drawColor(Color.rgb(140, 110, 90));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}
}
