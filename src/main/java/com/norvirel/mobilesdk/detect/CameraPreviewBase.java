/*
 * Abstract SurfaceView that owns a Camera: the constructor opens it and reads the preview size,
 * and the surface callbacks attach, restart and release it. onMeasure shapes the view to the
 * preview's proportions. Subclasses use the protected camera, previewSize, width and height.
 * camera is null between surfaceDestroyed and the next surfaceCreated.
 */
package com.norvirel.mobilesdk.detect;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Preview of the camera with the given id, drawn into this view's surface and sized to fit the
 * given width and height (or the parent's space when they are 0) with the preview's proportions.
 */
public abstract class CameraPreviewBase extends SurfaceView implements SurfaceHolder.Callback {
	private static final String logTag = CameraPreviewBase.class.getName();

	public enum LayoutMode {
		FitToParent
	};

	protected Activity activity;
	protected Camera camera;
	protected Camera.Size previewSize;
	private int cameraId;
	protected int width;
	protected int height;

	public CameraPreviewBase(Activity activity, int cameraId, LayoutMode layoutMode, int width, int height) {
		super(activity);
		this.activity = activity;
		this.cameraId = cameraId;
		this.width = width;
		this.height = height;
		camera = Camera.open(cameraId);
		// Read once from the first camera opened; reopening in surfaceCreated does not refresh it.
		previewSize = camera.getParameters().getPreviewSize();
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is released when the surface goes away (activity paused) and opened again here.
		if (camera == null) {
			camera = Camera.open(cameraId);
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(logTag, e.getMessage(), e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Stopping first lets the restart succeed whether or not a preview was already running
		// when the size or format changed.
		camera.stopPreview();
		camera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = width > 0 ? width : MeasureSpec.getSize(widthMeasureSpec);
		int h = height > 0 ? height : MeasureSpec.getSize(heightMeasureSpec);
		// Cross-multiplying compares aspect ratios without division. Example: with 1000x1000 of
		// space and a 640x480 preview, 1000*480 is not greater than 1000*640, so h becomes
		// 1000*480/640 = 750, giving 1000x750.
		if (w * previewSize.height > h * previewSize.width) {
			w = h * previewSize.width / previewSize.height;
		} else {
			h = w * previewSize.height / previewSize.width;
		}
		setMeasuredDimension(w, h);
	}
}
