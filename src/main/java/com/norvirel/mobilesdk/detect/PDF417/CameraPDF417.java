/*
 * Scans a PDF417 barcode with a Microblink RecognizerView and returns its text through the
 * VelmeNoController card cropping listener. Intent extras supply the license, the recognizer
 * settings, a watermark flag and five dialog strings. The activity adds overlays for the detection
 * quad, an optional logo and a watermark. The lifecycle methods forward to the view in the same
 * order. A result is accepted only on the fifth delivery. A one-second countdown runs on a Handler
 * and, after the configured number of seconds, asks whether to retry or give up. It keeps its
 * state in static fields that the inner runnables share with the activity.
 */
package com.norvirel.mobilesdk.detect.PDF417;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvirel.mobilesdk.VelmeNoController;
import com.norvirel.mobilesdk.util.Utils;
import com.microblink.geometry.Point;
import com.microblink.geometry.Quadrilateral;
import com.microblink.geometry.quadDrawers.QuadrilateralDrawer;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.barcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.NotSupportedReason;
import com.microblink.view.recognition.DetectionStatus;
import com.microblink.view.recognition.RecognitionType;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.RecognizerViewEventListener;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.QuadView;

import java.util.List;

public class CameraPDF417 extends Activity implements CameraEventsListener,
        RecognizerViewEventListener, ScanResultListener {

    private RecognizerView recognizerView;
    private QuadView quadView;
    /**
     * Counts the deliveries to onScanningDone for this instance, starting from zero, so each new
     * screen needs five results again.
     */
    private int scanCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create RecognizerView
        recognizerView = new RecognizerView(this);

        // obtain RecognizerSettings array
        Bundle extras = getIntent().getExtras();
        // Without extras, no license key or recognizer settings are set on the view, the watermark
        // flag becomes false and the default dialog strings are used.
        if (extras != null) {
            // set licence key
            recognizerView.setLicenseKey(
                    extras.getString("EXTRAS_LICENSE_KEY"),
                    extras.getString("EXTRAS_LICENSEE"));

            // set recognizer settings
            Parcelable[] parcelables = extras.getParcelableArray("EXTRAS_RECOGNIZER_SETTINGS_ARRAY");
            // When extras exist, the array under EXTRAS_RECOGNIZER_SETTINGS_ARRAY must be present,
            // and each element must be a RecognizerSettings or the cast below throws
            // ClassCastException.
            RecognizerSettings[] settingsArray = new RecognizerSettings[parcelables.length];
            for (int i = 0; i < parcelables.length; ++i) {
                settingsArray[i] = (RecognizerSettings) parcelables[i];
            }
            recognizerView.setRecognitionSettings(settingsArray);
        }

        // register listener which will receive scanning results
        recognizerView.setScanResultListener(this);

        // register listener which will receive camera events
        recognizerView.setCameraEventsListener(this);

        // register listener which will receive RecognizerView events
        recognizerView.setRecognizerViewEventListener(this);

        // animate camera rotation
        recognizerView.setAnimateRotation(true);

        // configure the view to fill the whole screen
        recognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);

        // create the RecognizerView
        recognizerView.create();

        // set content view to be the recognizer view
        setContentView(recognizerView);

        // create quad view with default quad drawer and overlap percentages
        // for horizontal and vertical edges
        quadView = new QuadView(this, null, new QuadrilateralDrawer(this), 0.15, 0.15, recognizerView.getHostScreenOrientation());
        // add QuadView as a non-clickable child view to RecognizerView
        recognizerView.addChildView(quadView, false);

        // add logo to the Recognizer view
        RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());
        // The overlay covers the whole recognizer view.
        RelativeLayout.LayoutParams rv1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(rv1);
        // A null drawable just skips the logo; a non-null one must be a BitmapDrawable for the
        // cast to succeed.
        Drawable logo = Utils.getDrawable();
        if (logo != null) {
            Bitmap image = ((BitmapDrawable) logo).getBitmap();
            ImageView img = new ImageView(this);
            img.setImageBitmap(image);

            RelativeLayout.LayoutParams rv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Aligning to both the parent top and bottom, with equal 100 dp margins, makes the
            // logo's box span the height between the margins, centred horizontally.
            rv.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Converted through dpToPx, so the margin follows the screen's horizontal density
            // rather than being a fixed pixel count.
            int margin = dpToPx(100);
            rv.topMargin = margin;
            rv.bottomMargin = margin;
            img.setLayoutParams(rv);
            relativeLayout.addView(img);
        }
        // The flag is stored in a static field that the countdown runnable reads, and it also
        // decides whether the timeout dialog is shown at all.
        watermarkEnabled = extras != null && extras.getBoolean("WATERMARK");
        if (watermarkEnabled) {
            //add subscriber watermark text
            TextView textViewWatermark = new TextView(recognizerView.getContext());
            textViewWatermark.setTextColor(Color.WHITE);
            textViewWatermark.setText(VelmeNoController.getInstance().getWatermarkText());
            RelativeLayout.LayoutParams rv2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rv2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rv2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Leaves a right margin of 30 raw pixels, since setMargins takes pixels, not dp.
            rv2.setMargins(0, 0, 30, 0);
            textViewWatermark.setLayoutParams(rv2);
            relativeLayout.addView(textViewWatermark);
        }
        recognizerView.addChildView(relativeLayout, false);
        String[] dialogStringsExtra = extras == null ? null : extras.getStringArray("PDF417BARCODEDIALOG");
        // Must be set before startCountdown, because the timeout dialog is built with instance as
        // its context.
        instance = this;
        // Must run before startCountdown, which parses dialogStrings[2] as the number of seconds.
        storeDialogStrings(dialogStringsExtra);
        startCountdown();

    }

    /**
     * This field is static, so it is shared by every instance, and each onCreate replaces it. The
     * order of its entries is given by the comment on storeDialogStrings.
     */
    private static String[] dialogStrings;

    // dialog title, message, countdown seconds, retry label, give-up label
    private static void storeDialogStrings(String[] dialogStringsExtra) {
        dialogStrings = new String[5];
        // Only an array of exactly five entries is copied. Any other length, for example four,
        // falls back to all five defaults rather than mixing supplied and default values.
        if ((dialogStringsExtra != null) && (dialogStringsExtra.length == 5)) {
            for (int index = 0; index < 5; index++) {
                dialogStrings[index] = dialogStringsExtra[index];
            }
        } else {
            dialogStrings[0] = "Barcode Reader";
            dialogStrings[1] = "Unable to scan the barcode?";
            // The seconds are kept as text and parsed later with Integer.parseInt, so a supplied
            // value must be a decimal integer.
            dialogStrings[2] = "10";
            dialogStrings[3] = "Try Again";
            dialogStrings[4] = "Yes";
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // tell recognizer view to start camera
        recognizerView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // resume recognizer
        recognizerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // pause recognizer
        recognizerView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stop recognizer
        recognizerView.stop();
    }

    @Override
    protected void onDestroy() {
        recognizerView.destroy();
        // Removing the pending tick keeps the countdown from later pausing scanning on, or opening
        // a dialog for, an activity that has been destroyed.
        handler.removeCallbacks(countdownTask);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        recognizerView.changeConfiguration(newConfig);
    }


    @Override
    public void onBackPressed() {
        // Back cancels without calling the cropping listener, and it stops the countdown so that
        // no timeout dialog opens after finishing.
        this.setResult(RESULT_CANCELED, null);
        handler.removeCallbacks(countdownTask);
        finish();
    }

    @Override
    public void onScanningDone(BaseRecognitionResult[] baseRecognitionResults, RecognitionType recognitionType) {
        // The first four deliveries only increment scanCount; their results are dropped and
        // scanning resumes for another. The fifth delivery, and any later one, takes the accepting
        // branch.
        scanCount++;
        // the result is only accepted on the fifth scan
        if (scanCount >= 5) {
            // Only element 0 of the fifth delivery is read, so the array must be non-empty and
            // that element must be a Pdf417ScanResult.
            Pdf417ScanResult result = (Pdf417ScanResult) baseRecognitionResults[0];

            // The countdown is stopped before finishing so that the timeout dialog cannot open
            // afterwards.
            handler.removeCallbacks(countdownTask);
            if (VelmeNoController.getInstance().getCardCroppingListener() != null) {
                VelmeNoController.getInstance().getCardCroppingListener().onPDF417Finish(result.getStringData());
            }
            finish();
        } else {
            // resume scanning
            recognizerView.resumeScanning();
        }
    }

    @Override
    public void onCameraPreviewStarted() {}

    @Override
    public void onStartupError(Throwable throwable) {
        showErrorDialog();
    }

    @Override
    public void onNotSupported(NotSupportedReason notSupportedReason) {
        Log.e("ERROR", "Not supported reason: " + notSupportedReason);
        showErrorDialog();
    }

    /**
     * Startup errors and unsupported devices both end in this dialog. It is not cancelable, so its
     * OK button is the only way out, and that button cancels the activity and stops the countdown.
     */
    private void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setMessage("There has been an error!")
                .setTitle("Error")
                .setCancelable(false)
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }


                        setResult(RESULT_CANCELED);
                        handler.removeCallbacks(countdownTask);
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onAutofocusFailed() {}

    @Override
    public void onAutofocusStarted(Rect[] rects) {}

    @Override
    public void onAutofocusStopped(Rect[] rects) {}

    @Override
    public void onNothingDetected() {
        // With nothing detected, the quad returns to its default target and the view shows a
        // failed status.
        quadView.setDefaultTarget();
        quadView.publishDetectionStatus(DetectionStatus.FAIL);
    }

    @Override
    public void onDisplayPointsOfInterest(List<Point> pointsOfInterest, DetectionStatus progressStatus) {
        // Points of interest only update the status and leave the drawn quad where it is.
        quadView.publishDetectionStatus(progressStatus);
    }

    @Override
    public void onDisplayQuadrilateralObject(Quadrilateral quad, DetectionStatus progressStatus) {
        // The quad is moved to the detected outline before the status is published, so the view
        // shows the status on the new position.
        quadView.setNewTarget(quad);
        quadView.publishDetectionStatus(progressStatus);
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        // Scales by horizontal dots per inch over the 160 baseline. For example, an xdpi of 320
        // turns 100 dp into 200 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private static CameraPDF417 instance;

    /**
     * These countdown fields are static and are shared between the activity, its anonymous
     * runnable and the dialog listeners.
     */
    private static Runnable countdownTask;
    private static Handler handler;
    /**
     * countdown holds the seconds still remaining, and countdownStart is the value it is reset to
     * on each retry.
     */
    static int countdown = 0;
    static int countdownStart = 10;
    private static boolean timeoutExpired = false;
    private static boolean watermarkEnabled = true;

    // ticks once per second; when the countdown reaches zero, asks whether to retry or give up
    private void startCountdown() {
        countdownStart = Integer.parseInt(dialogStrings[2]);
        countdown = countdownStart;
        timeoutExpired = false;
        // With the default "10", the tick runs ten times at one-second spacing, so the dialog
        // opens about ten seconds after onCreate.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                countdown--;
                // At zero the task does not repost itself, so ticking stops until Try Again or a
                // cancel reposts it. When watermarkEnabled is false, nothing further happens and
                // the countdown stays stopped.
                if (countdown == 0) {
                    if (watermarkEnabled) {
                        // Scanning pauses while the question is shown, and Try Again or a cancel
                        // resumes it.
                        CameraPDF417.this.recognizerView.pauseScanning();
                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                        builder.setNegativeButton(dialogStrings[4], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Gives up with the literal "NA" as the barcode text. The listener
                                // is optional, as in onScanningDone.
                                if (VelmeNoController.getInstance().getCardCroppingListener() != null) {
                                    VelmeNoController.getInstance().getCardCroppingListener().onPDF417Finish("NA");
                                }
                                dialog.dismiss();
                                CameraPDF417.this.setResult(Activity.RESULT_CANCELED);
                                CameraPDF417.this.finish();
                            }
                        });

                        builder.setPositiveButton(dialogStrings[3], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Restarts the full count from countdownStart, for example another
                                // ten seconds with the defaults, before the dialog can appear
                                // again.
                                countdown = countdownStart;
                                handler.postDelayed(countdownTask, 1000);
                                dialog.dismiss();
                                CameraPDF417.this.recognizerView.resumeScanning();
                            }
                        });
                        builder.setMessage(dialogStrings[1]);
                        builder.setTitle(dialogStrings[0]);
                        // Closing it with the back key or a touch outside resumes as Try Again does.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                countdown = countdownStart;
                                handler.postDelayed(countdownTask, 1000);
                                CameraPDF417.this.recognizerView.resumeScanning();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    handler.postDelayed(this, 1000);
                }

            }
        };

        // A new Handler is created on each onCreate, bound to the main thread's looper because it
        // is built there, and the first tick is posted one second later.
        handler = new Handler();
        handler.postDelayed(countdownTask, 1000);
    }
}
