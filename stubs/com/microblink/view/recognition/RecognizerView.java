// Stand-in for the barcode recognizer library.
package com.microblink.view.recognition;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;

/** Holds its child views and passes the life cycle on; it accepts no licence key and never scans. */
public class RecognizerView extends FrameLayout {
    private RecognizerSettings[] settings;
    private ScanResultListener scanResultListener;
    private CameraEventsListener cameraEventsListener;
    private RecognizerViewEventListener eventListener;
    private boolean animateRotation;
    private CameraAspectMode aspectMode;
    private boolean scanningPaused;

    public RecognizerView(Context context) {
        super(context);
    }

    public void setLicenseKey(String licenseKey, String licensee) {}

    public void setRecognitionSettings(RecognizerSettings[] settings) { this.settings = settings; }

    public void setScanResultListener(ScanResultListener l) { scanResultListener = l; }

    public void setCameraEventsListener(CameraEventsListener l) { cameraEventsListener = l; }

    public void setRecognizerViewEventListener(RecognizerViewEventListener l) { eventListener = l; }

    public void setAnimateRotation(boolean animate) { animateRotation = animate; }

    public void setAspectMode(CameraAspectMode mode) { aspectMode = mode; }

    public void create() {
        // Always reports this error, even with a valid key; the library's view would set up the
        // camera here instead.
        cameraEventsListener.onStartupError(new IllegalStateException("Licence key refused"));
    }

    public void start() {}

    public void resume() {}

    public void pause() {}

    public void stop() {}

    public void destroy() { removeAllViews(); }

    public void changeConfiguration(Configuration newConfig) { dispatchConfigurationChanged(newConfig); }

    public int getHostScreenOrientation() { return getResources().getConfiguration().orientation; }

    public void addChildView(View view, boolean clickable) {
        view.setClickable(clickable);
        addView(view);
    }

    public void pauseScanning() { scanningPaused = true; }

    public void resumeScanning() { scanningPaused = false; }
}
