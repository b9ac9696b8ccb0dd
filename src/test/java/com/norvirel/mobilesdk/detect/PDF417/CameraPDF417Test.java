package com.norvirel.mobilesdk.detect.PDF417;

import static android.app.Activity.RESULT_CANCELED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallador.AppTestRunner;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.barcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.barcode.pdf417.Pdf417ScanResult;
import com.norvirel.mobilesdk.CardCroppingListener;
import com.norvirel.mobilesdk.VelmeNoController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class CameraPDF417Test {
    private final List<String> barcodes = new ArrayList<>();
    private CameraPDF417 screen;
    private AlertDialog errorDialog;

    @Before
    public void start() {
        VelmeNoController.getInstance(RuntimeEnvironment.getApplication()).setCardCroppingListener(new CardCroppingListener() {
            public void onCardCroppingStart(Activity a) {}
            public void onCardCroppingFinish(Bitmap b) {}
            public void onPDF417Finish(String s) { barcodes.add(s); }
        });
        open(true, null);
    }

    private void open(boolean watermark, String[] dialogStrings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPDF417.class)
                .putExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY", new Parcelable[] {new Pdf417RecognizerSettings()})
                .putExtra("WATERMARK", watermark);
        if (dialogStrings != null) intent.putExtra("PDF417BARCODEDIALOG", dialogStrings);
        screen = Robolectric.buildActivity(CameraPDF417.class, intent).setup().get();
        errorDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static AlertDialog after(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void assertCanceled() {
        assertTrue(screen.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void licenceRefusedShowsErrorDialogWhoseOkCancels() {
        assertEquals("Error", shadowOf(errorDialog).getTitle());
        click(errorDialog, AlertDialog.BUTTON_NEUTRAL);
        assertCanceled();
        assertSame(errorDialog, after(20));
    }

    @Test
    public void fifthResultGoesToListenerAndFinishes() {
        for (int i = 1; i <= 5; i++) {
            assertFalse(screen.isFinishing());
            screen.onScanningDone(new BaseRecognitionResult[] {new Pdf417ScanResult("code" + i)}, null);
        }
        assertEquals(List.of("code5"), barcodes);
        assertTrue(screen.isFinishing());
        assertSame(errorDialog, after(20));
    }

    @Test
    public void countdownOffersTryAgainThenGiveUpSendsNA() {
        assertSame(errorDialog, after(9));
        AlertDialog dialog = after(1);
        assertEquals("Unable to scan the barcode?", shadowOf(dialog).getMessage());
        assertEquals("Try Again", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertSame(dialog, after(9));
        AlertDialog again = after(1);
        assertNotSame(dialog, again);
        click(again, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("NA"), barcodes);
        assertCanceled();
    }

    @Test
    public void countdownDialogClosedByBackResumesAndGiveUpNeedsNoListener() {
        AlertDialog dialog = after(10);
        dialog.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        AlertDialog again = after(10);
        assertNotSame(dialog, again);
        VelmeNoController.getInstance().setCardCroppingListener(null);
        click(again, AlertDialog.BUTTON_NEGATIVE);
        assertCanceled();
    }

    @Test
    public void backCancels() {
        screen.onBackPressed();
        assertCanceled();
        assertSame(errorDialog, after(20));
    }

    @Test
    public void countdownUsesGivenStringsAndNeedsWatermarkForDialog() {
        screen.onBackPressed();
        open(true, new String[] {"T", "M", "3", "Again", "No"});
        AlertDialog dialog = after(3);
        assertEquals("T", shadowOf(dialog).getTitle());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        open(false, null);
        assertSame(errorDialog, after(20));
        screen = Robolectric.buildActivity(CameraPDF417.class, new Intent(RuntimeEnvironment.getApplication(), CameraPDF417.class)).setup().get();
        assertEquals("Error", shadowOf(after(20)).getTitle());
        ViewGroup overlay = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        Bitmap logo = ((BitmapDrawable) ((ImageView) overlay.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(List.of(96, 32), List.of(logo.getWidth(), logo.getHeight()));
    }
}
