/*
 * Robolectric test that starts a local CardService, points the controller at it through the
 * serviceAddress system property, and acts as the WebServiceListener itself. Each listener method
 * stores the object and error code it receives. awaitReply polls until an error code arrives,
 * running the main looper so the tasks' results are delivered.
 */
package cardservice;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.jallador.AppTestRunner;
import com.norvirel.mobilesdk.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class CardServiceTest implements WebServiceListener {
	private CardService service;
	private VelmeNoController controller;
	private Object reply;
	/**
	 * -1 means no reply yet; awaitReply resets it so each wait sees only its own reply.
	 */
	private int error = -1;

	@Before
	public void start() throws Exception {
		// getPort gives the port the service actually uses, and the property below carries it to
		// the controller.
		service = CardService.start(0);
		System.setProperty("com.norvirel.mobilesdk.serviceAddress", "localhost:" + service.getPort());
		controller = VelmeNoController.getInstance(RuntimeEnvironment.getApplication());
		controller.setWebServiceListener(this);
	}

	@After
	public void stop() {
		service.stop();
	}

	public void processImageServiceCompleted(Card card, int error, String message) { this.reply = card; this.error = error; }
	public void validateLicenseKeyCompleted(LicenseDetails details, int error, String message) { this.reply = details; this.error = error; }
	public void activateLicenseKeyCompleted(LicenseActivationDetails details, int error, String message) { this.reply = details; this.error = error; }

	private Object awaitReply() throws InterruptedException {
		// Waits at most 600 × 50 ms = 30 s. If nothing arrives, error is still -1 and the assert
		// below fails.
		for (int i = 0; error < 0 && i < 600; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(0, error);
		error = -1;
		return reply;
	}

	@Test
	public void passportImageBecomesPassportCard() throws Exception {
		Bitmap image = Bitmap.createBitmap(1009, 637, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setTypeface(Typeface.createFromFile("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf"));
		paint.setTextSize(36);
		// The two text lines are drawn near the bottom of the image for the service to read and
		// parse into the fields asserted below.
		canvas.drawText("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<", 10, 520, paint);
		canvas.drawText("L898902C36UTO7408122F1204159ZE184226B<<<<<10", 10, 590, paint);
		ProcessImageRequestOptions options = ProcessImageRequestOptions.getInstance();
		options.CSSNCardType = 2;
		controller.callProcessImageServices(image, null, null, RuntimeEnvironment.getApplication(), options);
		PassportCard card = (PassportCard) awaitReply();
		assertEquals("ANNA ERIKSSON L898902C3 08-12-1974 F", card.getNameFirst() + " " + card.getNameLast() + " "
				+ card.getPassportNumber() + " " + card.getDateOfBirth4() + " " + card.getSex());
		assertNotNull(card.getFaceImage());
		// No log message may contain the passport number, so parsed personal data must stay out of
		// the log.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("L898902C3")));
	}
}
