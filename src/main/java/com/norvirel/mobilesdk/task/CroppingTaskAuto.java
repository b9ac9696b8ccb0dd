package com.norvirel.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.norvirel.mobilesdk.util.Utils;

import cvlib.zcard.ZPassport;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cropping task for an image that auto-detection has already cropped. It builds a bitmap from the
 * pixel array, with no photo taken or saved.
 */
public class CroppingTaskAuto extends CroppingTaskBase {

    private static final String logTag2 = CroppingTaskAuto.class.getName();

    protected Activity activity2;
    private ZPassport passport;
    private int resizeHeight2;
    private int[] croppedPixels;

    @Override
    protected Void doInBackground(String... params) {
        return doCrop(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }

    //does not require a photo to be taken after autodetection - directly crops from autocapture callback
    protected Void doCrop(String... params) {
        // Uses the pixels and sizes given to the constructor. params are ignored.
        processCapturedImage2(croppedPixels, resizeWidth, resizeHeight2);
        return null;
    }

    protected void deliverResult(Void result) {
        super.onPostExecute(result);
        // croppedBitmap is null if building it failed, and the listener then receives null.
        notifyCroppingFinished(activity2, croppedBitmap);
        // Cleared so the task keeps no reference after handing the bitmap off.
        croppedBitmap = null;
    }

    public CroppingTaskAuto(Activity cssnActivity, ZPassport m_zcard, int[] croppedImage, int resizeWidth, int resizeHeight) {
        this.activity2 = cssnActivity;
        this.passport = m_zcard;
        croppedPixels = croppedImage;
        this.resizeWidth = resizeWidth;
        this.resizeHeight2 = resizeHeight;
    }

    @Override
    protected void onPreExecute() {
        notifyCroppingStarted(activity2);
    }

    private void processCapturedImage2(int[] croppedImage, int resizeWidth, int resizeHeight) {
        FileOutputStream fos = null;
        Utils.appendLog("Cropping TaskAuto", "processCapturedImage(int[] " + croppedImage + ", int " + resizeWidth + ", int " + resizeHeight + ")");
        try {

            int width, height;
            // The pixel array has the passport's cropped size; it is scaled to the resize values
            // below.
            width = passport.getCroppedWidth();
            height = passport.getCroppedHeight();
            Utils.appendLog("Cropping TaskAuto", "processCapturedImage width " + width + " height " + height);
            Bitmap croppedCard = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // croppedImage must hold at least width × height pixels with row stride width.
            // Otherwise this throws, the error is logged, and croppedBitmap stays null.
            croppedCard.setPixels(croppedImage, 0, width, 0, 0, width, height);
            if (resizeWidth != 0 && resizeHeight != 0) {
                croppedCard = Bitmap.createScaledBitmap(croppedCard, resizeWidth, resizeHeight, true);
            }
            croppedBitmap = croppedCard;
            Utils.appendLog("Cropping TaskAuto", "croppedCard ");

        } catch (Exception e) {
            Log.e(logTag2, e.getMessage(), e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(logTag2, e.getMessage(), e);
            }
        }
    }

}
