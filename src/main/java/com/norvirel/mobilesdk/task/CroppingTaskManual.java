/*
 * Crops a card out of a full camera JPEG on an AsyncTask. onPreExecute stops the camera preview
 * and reports the start. doInBackground writes the JPEG to a temporary file in the app's private
 * VelmeNo directory, decodes it, runs the zcardany detector on its pixels and crops when a card is
 * found. onPostExecute passes the resulting bitmap, or null, to the shared finish notification.
 * The temporary file is deleted after each crop attempt.
 */
package com.norvirel.mobilesdk.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;

import cvlib.zcard.zcardany;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CroppingTaskManual extends CroppingTaskBase {

  private static final String logTag = CroppingTaskManual.class.getName();

  @Override
  protected Void doInBackground(String... params) {
    return doCrop(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    deliverResult(result);
  }

  protected Void doCrop(String... params) {

    boolean success = savePhoto(this.photoData);
    // Dropping the JPEG reference after saving lets its bytes be collected before the large decode
    // that follows.
    this.photoData = null;

    // If saving failed, no crop is attempted and null is delivered.
    if (!success) {
      if (this.croppedBitmap != null) {
        this.croppedBitmap.recycle();
      }
      this.croppedBitmap = null;
    } else {
      cropCardFromPhoto(resizeWidth);
    }

    return null;
  }

  protected void deliverResult(Void result) {
    super.onPostExecute(result);

    notifyCroppingFinished(activity, croppedBitmap);
    croppedBitmap = null;
  }

  public CroppingTaskManual(Activity cssnActivity, Camera mCamera, byte[] photo, int resizeWidth, int resizeHeight) {
    this.activity = cssnActivity;
    this.camera = mCamera;
    this.photoData = photo;
    this.resizeWidth = resizeWidth;
    this.resizeHeight = resizeHeight;
  }

  @Override
  protected void onPreExecute() {
    camera.stopPreview();
    notifyCroppingStarted(activity);

  }  

  protected boolean savePhoto(byte jpegData[]) {
    boolean success = false;

    File mFolder = activity.getDir("VelmeNo", Context.MODE_PRIVATE);
    File fileLoc = new File(mFolder, "cssnTempPhoto.jpg");

    FileOutputStream fos = null;
    // A file left from an earlier run is deleted first, because every crop reuses the same file
    // name.
    if (fileLoc.exists())
      fileLoc.delete();
    try {
      fos = new FileOutputStream(fileLoc);
      fos.write(jpegData);
      // success becomes true only after the whole array has been written without an IOException.
      success = true;
    } catch (IOException e) {
      Log.e(logTag, "Exception while saving the photo ..", e);

    } finally {
      if (fos != null) {
        try {
          fos.close();
          fos.flush(); 
        } catch (IOException e) {
          e.printStackTrace();
        }  
      }

    }
    return success;
  }

  private void cropCardFromPhoto(int resizeWidth) {

    System.gc();
    croppedBitmap = null;

    zcardany manualCrop = null;
    FileInputStream fis = null;

    // Any failure from here on is caught by the outer catch and logged, which leaves croppedBitmap
    // null.
    try {

      manualCrop = new zcardany();
      manualCrop.create();

      // The height passed to crop is 637 unless resizeHeight is nonzero; for example, a
      // resizeHeight of 480 requests a height of 480.
      int cropHeight = 637;
      if(resizeHeight != 0){
        cropHeight = resizeHeight;
      }

      File mFolder = activity.getDir("VelmeNo", Context.MODE_PRIVATE);
      File fileLoc = new File(mFolder, "cssnTempPhoto.jpg");
      try {
        fis = new FileInputStream(fileLoc);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      Bitmap bm = BitmapFactory.decodeStream(fis);

      int imgWidth = bm.getWidth();
      int imgHeight = bm.getHeight();
      // One int per pixel, so a 4000 × 3000 photo needs 12,000,000 ints, about 48 MB.
      int buffer[] = new int[imgWidth * imgHeight];

      if (buffer != null) {
        bm.getPixels(buffer, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        // A result of 1 means a card was detected; any other value leaves croppedBitmap null.
        int res = manualCrop.detectBuffer(buffer, imgWidth, imgHeight);

        if (res == 1) {
          int[] photoPixels = manualCrop.crop(cropHeight);
          int mPhotoWidth = manualCrop.getCropWidth();
          int mPhotoHeight = manualCrop.getCropHeight();

          // The bitmap takes the width and height that the detector reports for its crop, and the
          // requested height is not applied again.
          if (photoPixels != null && mPhotoWidth != 0 && mPhotoHeight != 0) {
              croppedBitmap = Bitmap.createBitmap(mPhotoWidth, mPhotoHeight, Bitmap.Config.ARGB_8888);
              croppedBitmap.setPixels(photoPixels, 0, mPhotoWidth, 0, 0, mPhotoWidth, mPhotoHeight);
          } 
        }
      }
    } catch (Exception e) {
      Log.e(logTag, e.getMessage(), e);
    } finally {
      // The temporary JPEG is deleted and the detector is released whether or not cropping
      // succeeded.
      try {
        File mFolder = activity.getDir("VelmeNo", Context.MODE_PRIVATE);
        File fileLoc = new File(mFolder, "cssnTempPhoto.jpg");
        fileLoc.delete();

        if (fis != null) {
          fis.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (manualCrop != null) {
        manualCrop.release();
      }
    }
  }
}
