package com.microblink.hardware.camera;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.microblink.hardware.DeviceManager;
import com.microblink.hardware.SuccessCallback;
import com.microblink.hardware.accelerometer.ShakeListener;
import com.microblink.hardware.camera.strategy.CameraStrategy;

/**
 * This interface represents generic controller for various camera libraries.
 */
public interface CameraController extends ShakeListener {

    /**
     * Interface for various camera listeners.
     */
    interface Listener {
        /**
         * Called when camera has stopped.
         */
        void onStopped();

        /**
         * Called when an error is encountered.
         *
         * @param t the error that occurred
         */
        void onError(Throwable t);

        /**
         * Called when video feed size changes.
         * @param width desired width
         * @param height desired height
         */
        void onSizeChanged(int width, int height);
    }

    /**
     * Returns the surface callback for use with SurfaceView containing camera preview.
     * @return SurfaceHolder.Callback for use with SurfaceHolder containing camera preview.
     */
    SurfaceHolder.Callback getSurfaceCallback();

    /**
     * Opens the camera.
     *
     * @param deviceManager Device manager that is providing information about camera devices.
     * @param cameraStrategy camera strategy object that will be used for configuring the camera.
     * @param cameraListener the camera listener that will get notified about various camera events.
     */
    void open(DeviceManager deviceManager, CameraStrategy cameraStrategy, Listener cameraListener);

    /**
     * @return <code>true</code> if camera is opened, <code>false</code> otherwise.
     */
    boolean isOpened();

    /**
     * Starts camera preview.
     */
    void startPreview();

    /**
     * Pauses the camera preview.
     */
    void pausePreview();

    /**
     * Stops camera preview.
     */
    void stopPreview();

    /**
     * Assigns custom grabber resume caller to camera.
     */
    void setResumeCaller(ResumeGrabberCaller resumeCaller);

    /**
     * @return true if camera torch is turned on
     */
    boolean isTorchOn();

    /**
     * @return camera that's been opened
     */
    CameraType getOpenedCameraType();

    /**
     * @return true if device is shaking, false otherwise
     */
    boolean isDeviceShaking();
    
    /**
     * Setting focus area to camera.
     * @param rect list of rectangles to indicate focus area.
     */
    void setFocusAreas(Rect[] rect);

    /**
     * Cancels focus.
     */
    void cancelFocus();

    /**
     * Specifies new setting of torch to camera.
     *
     * @param isOn is torch on or off
     * @param successCallback callback which will be called to notify success or failure.
     */
    void setTorchState(boolean isOn, SuccessCallback successCallback);
}
