/*
 * Manual-mode capture activity. A taken picture arrives in processPictureTaken, which starts a
 * CroppingTaskManual with the activity, the camera, the raw data and the controller's width and
 * height. processDetected is empty, and onResume and onPause only defer to the base class.
 */
package com.norvirel.mobilesdk.detect;

import android.hardware.Camera;
import android.os.Bundle;

import com.norvirel.mobilesdk.VelmeNoController;
import com.norvirel.mobilesdk.task.CroppingTaskManual;

import cvlib.zcard.ZPassport;

public class CameraCardDetectManual extends CameraCardDetectActivityBase {
	private static final String logTag= CameraCardDetectManual.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, CameraCardDetectActivityBase.Mode.MANUAL);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void processPictureTaken(Camera mCamera, byte[] data) {
		// The camera is passed along with the data, unlike the automatic path, which passes the
		// ZPassport detection instead.
		new CroppingTaskManual(
				CameraCardDetectManual.this, 
				mCamera,
				data, 
				  VelmeNoController.getInstance().getWidth(),
				  VelmeNoController.getInstance().getHeight()
				).execute();

	}

	@Override
	public void processDetected(final int[] data, ZPassport m_zcard) {

	}

}
