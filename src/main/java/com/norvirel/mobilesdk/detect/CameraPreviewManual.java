/*
 * Tap-to-capture preview: a touch starts autofocus, and the focus callback takes the picture. The
 * picture callback marks AppContext as processing, shows the hold-steady text on the host screen
 * and passes the camera and JPEG bytes to the listener.
 */
package com.norvirel.mobilesdk.detect;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.android.zcardcapture.ViewBracketsView;
import com.norvirel.mobilesdk.AppContext;

/**
 * Preview for the manual screen: a tap focuses and takes a picture, whose JPEG goes to the
 * listener while "Hold Steady" shows.
 */
public class CameraPreviewManual extends CameraPreviewBase implements Camera.AutoFocusCallback, Camera.PictureCallback {

	private PictureTakenListener listener;
	private boolean taking = false;

	public CameraPreviewManual(Activity activity, int cameraId, ViewBracketsView viewBracketsView, LayoutMode layoutMode,
			Intent intent, int width, int height, PictureTakenListener listener) {
		super(activity, cameraId, layoutMode, width, height);
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Later taps are ignored once a picture is on its way.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !taking) {
			taking = true;
			camera.autoFocus(this);
		}
		return true;
	}

	@Override
	public void onAutoFocus(boolean success, Camera cam) {
		// Takes the picture whether focus succeeded or not; only the JPEG callback is supplied.
		cam.takePicture(null, null, this);
	}

	/**
	 * The host activity must extend CameraCardDetectActivityBase, or the cast in this method
	 * throws ClassCastException.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera cam) {
		((CameraCardDetectActivityBase) activity).setHoldSteadyTextVisibility(View.VISIBLE);
		AppContext.getInstance().setProcessing(true);
		listener.processPictureTaken(cam, data);
	}
}
