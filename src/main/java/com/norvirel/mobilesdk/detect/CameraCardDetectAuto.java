/*
 * Automatic-mode capture activity. When the preview detects a card it calls processDetected, which
 * starts a CroppingTaskAuto with the detected data, the ZPassport object and the controller's
 * width and height. processPictureTaken does nothing in this mode.
 */
package com.norvirel.mobilesdk.detect;

import android.hardware.Camera;
import android.os.Bundle;

import com.norvirel.mobilesdk.VelmeNoController;
import com.norvirel.mobilesdk.task.CroppingTaskAuto;

import cvlib.zcard.ZPassport;

public class CameraCardDetectAuto extends CameraCardDetectActivityBase {
	private static final String logTag= CameraCardDetectAuto.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, CameraCardDetectActivityBase.Mode.AUTOMATIC);
	}

	@Override
	public void processPictureTaken(Camera camera, byte[] data) {
	}

	@Override
	public void processDetected(final int[] data, ZPassport m_zcard) {
		// Each detection starts a new task. The width and height are read from the controller when
		// the task is created.
		new CroppingTaskAuto(CameraCardDetectAuto.this, 
				m_zcard,
				data, 
				  VelmeNoController.getInstance().getWidth(),
				  VelmeNoController.getInstance().getHeight()
				).execute();

	}
}
