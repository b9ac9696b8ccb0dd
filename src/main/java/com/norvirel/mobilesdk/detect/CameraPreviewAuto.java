/*
 * Subclass of CameraPreviewBase that registers itself as the camera's preview callback and
 * inspects frames until one is detected. It then unregisters and reports once; the detected flag
 * blocks a second report even if a queued frame still arrives.
 */
package com.norvirel.mobilesdk.detect;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.android.zcardcapture.ViewfinderView;

import cvlib.zcard.ZPassport;

/**
 * Preview for the automatic screen: each preview frame goes to ZPassport; the first card found is
 * cropped (to width x height when both are set, else at its own size) and handed to the listener.
 */
public class CameraPreviewAuto extends CameraPreviewBase implements Camera.PreviewCallback {

	private PictureTakenListener listener;
	private ZPassport zpassport = new ZPassport();
	private boolean detected = false;

	public CameraPreviewAuto(Activity activity, int cameraId, LayoutMode layoutMode, ViewfinderView viewfinderView,
			int cardType, int width, int height, PictureTakenListener listener) {
		super(activity, cameraId, layoutMode, width, height);
		this.listener = listener;
		camera.setPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		if (!detected) {
			// The base class opens a fresh camera when the surface returns, and that camera has no
			// callback. The callback is registered again unless a card was already found.
			camera.setPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (detected || zpassport.detectFrame(data, previewSize.width, previewSize.height) != 1) {
			return;
		}
		detected = true;
		cam.setPreviewCallback(null);
		listener.processDetected(zpassport.crop(width, height), zpassport);
	}
}
