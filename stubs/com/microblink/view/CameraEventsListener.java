// Stand-in for the barcode recognizer library.
package com.microblink.view;

import android.graphics.Rect;

public interface CameraEventsListener {
    void onCameraPreviewStarted();
    void onStartupError(Throwable throwable);
    void onNotSupported(NotSupportedReason reason);
    void onAutofocusFailed();
    void onAutofocusStarted(Rect[] rects);
    void onAutofocusStopped(Rect[] rects);
}
