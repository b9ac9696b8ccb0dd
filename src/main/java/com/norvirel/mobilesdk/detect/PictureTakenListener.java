/*
 * Callbacks for a camera photo's raw bytes and for a detected, cropped passport image.
 */
package com.norvirel.mobilesdk.detect;

import android.hardware.Camera;

import cvlib.zcard.ZPassport;

public interface PictureTakenListener {
  void processPictureTaken(Camera camera, byte[] imageData);
  void processDetected(int[] croppedImage, ZPassport passport);
}
