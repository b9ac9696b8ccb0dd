package com.norvirel.mobilesdk.detect;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.jallador.AppTestRunner;
import com.norvirel.mobilesdk.*;
import com.norvirel.mobilesdk.util.WatermarkTextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import cvlib.zcard.ZPassport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(AppTestRunner.class)
public class CameraCardDetectTest {
    private Activity started;
    private Bitmap card;
    private boolean finished;
    private Activity screen;
    private ViewGroup root;
    private CameraPreviewBase preview;

    @Before
    public void setUp() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        VelmeNoController c = VelmeNoController.getInstance(RuntimeEnvironment.getApplication());
        c.setWidth(1009);
        c.setHeight(637);
        c.setCardCroppingListener(new CardCroppingListener() {
            public void onCardCroppingStart(Activity a) { started = a; }
            public void onCardCroppingFinish(Bitmap b) { card = b; finished = true; }
            public void onPDF417Finish(String s) {}
        });
        Field f = VelmeNoController.class.getDeclaredField("licenseDetails");
        f.setAccessible(true);
        f.set(c, new Gson().fromJson("{IsValid:true,ShowWatermark:true,WatermarkText:'Demo'}", LicenseDetails.class));
    }

    private <T extends Activity> void open(Class<T> type, int cardType) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VelmeNoController.getInstance().showCameraInterface(host, cardType, true);
        Intent i = shadowOf(host).getNextStartedActivity();
        screen = Robolectric.buildActivity(type, i).setup().get();
        root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        preview = (CameraPreviewBase) root.getChildAt(0);
    }

    private void awaitFinish() throws InterruptedException {
        for (int i = 0; i < 500 && !finished; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(finished);
        assertSame(screen, started);
        assertTrue(screen.isFinishing());
    }

    private static byte[] photo(boolean withCard) {
        Bitmap b = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.LTGRAY);
        if (withCard) {
            Bitmap r = Bitmap.createBitmap(634, 400, Bitmap.Config.ARGB_8888);
            r.eraseColor(Color.BLUE);
            new Canvas(b).drawBitmap(r, 300, 250, null);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void take(byte[] jpeg) throws InterruptedException {
        ((CameraPreviewManual) preview).onPictureTaken(jpeg, preview.camera);
        awaitFinish();
    }

    @Test
    public void manualScreenCropsCardFromPhoto() throws Exception {
        open(CameraCardDetectManual.class, 3);
        take(photo(true));
        assertTrue(AppContext.getInstance().isProcessing());
        assertEquals(View.VISIBLE, root.getChildAt(2).getVisibility());
        assertEquals(637, card.getHeight());
        assertEquals(1.585, card.getWidth() / 637.0, 0.01);
        int p = card.getPixel(8, 8);
        assertTrue(Color.blue(p) > 200 && Color.red(p) < 60);
    }

    @Test
    public void manualPhotoWithoutCardGivesNull() throws Exception {
        open(CameraCardDetectManual.class, 3);
        take(photo(false));
        assertNull(card);
    }

    @Test
    public void tapFocusesAndTakesPicture() throws Exception {
        open(CameraCardDetectManual.class, 3);
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(preview.camera).invokeAutoFocusCallback(true, preview.camera);
        awaitFinish(); // the stand-in camera's photo is empty
        assertNull(card);
    }

    @Test
    public void autoScreenFindsCardInPreviewFrame() throws Exception {
        open(CameraCardDetectAuto.class, 2);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++)
                frame[y * 640 + x] = (byte) (x >= 160 && x < 477 && y >= 140 && y < 340 ? 220 : 40);
        shadowOf(preview.camera).invokePreviewCallback(frame);
        awaitFinish();
        assertEquals(1009, card.getWidth());
        assertEquals(637, card.getHeight());
        assertTrue(Color.red(card.getPixel(1, 1)) > 200);
        // a crop at the card's own size is scaled to the controller's size
        ZPassport own = new ZPassport();
        own.detectFrame(frame, 640, 480);
        finished = false;
        ((CameraCardDetectAuto) screen).processDetected(own.crop(0, 0), own);
        awaitFinish();
        assertEquals(List.of(1009, 637), List.of(card.getWidth(), card.getHeight()));
    }

    @Test
    public void backCancelsAndWatermarkShows() throws Exception {
        open(CameraCardDetectManual.class, 3);
        assertEquals("Demo", ((WatermarkTextView) root.getChildAt(root.getChildCount() - 1)).getText().toString());
        screen.onBackPressed();
        assertEquals(TaskState.CANCELED, AppContext.getInstance().getTaskState());
        assertTrue(screen.isFinishing());
    }
}
