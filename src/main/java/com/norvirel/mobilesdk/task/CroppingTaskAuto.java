/*
 * Turns a card image that the auto-detection callback has already cropped into a Bitmap on an
 * AsyncTask, without taking a photo. onPreExecute reports the start, and doInBackground builds the
 * bitmap from the pixel array and optionally scales it. onPostExecute hands the bitmap to the
 * shared finish notification, which closes the activity and passes it to the cropping listener.
 * The passport object supplies the array's dimensions.
 */
package com.norvirel.mobilesdk.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.norvirel.mobilesdk.util.Utils;

import cvlib.zcard.ZPassport;

public class CroppingTaskAuto extends CroppingTaskBase {

    private static final String logTag = CroppingTaskAuto.class.getName();

    private ZPassport passport;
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
        processCapturedImage(croppedPixels, resizeWidth, resizeHeight);
        return null;
    }

    protected void deliverResult(Void result) {
        super.onPostExecute(result);
        notifyCroppingFinished(activity, croppedBitmap);
        // Cleared after the handoff so the task keeps no reference to the delivered bitmap.
        croppedBitmap = null;
    }

    public CroppingTaskAuto(Activity cssnActivity, ZPassport m_zcard, int[] croppedImage, int resizeWidth, int resizeHeight) {
        this.activity = cssnActivity;
        this.passport = m_zcard;
        croppedPixels = croppedImage;
        this.resizeWidth = resizeWidth;
        this.resizeHeight = resizeHeight;
    }

    @Override
    protected void onPreExecute() {
        notifyCroppingStarted(activity);
    }

    private void processCapturedImage(int[] croppedImage, int resizeWidth, int resizeHeight) {
        Utils.appendLog("Cropping TaskAuto", "processCapturedImage(int[] " + croppedImage + ", int " + resizeWidth + ", int " + resizeHeight + ")");
        try {

            // The pixel array has the passport's cropped size; it is scaled to the resize values
            // below.
            int width = passport.getCroppedWidth();
            int height = passport.getCroppedHeight();
            Utils.appendLog("Cropping TaskAuto", "processCapturedImage width " + width + " height " + height);
            Bitmap croppedCard = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width, so the array must hold at least width × height pixels;
            // for example, a 1000 × 630 crop needs 630,000 entries.
            croppedCard.setPixels(croppedImage, 0, width, 0, 0, width, height);
            // Scaling happens only when both resize values are nonzero. A zero in either one keeps
            // the cropped size.
            if (resizeWidth != 0 && resizeHeight != 0) {
                croppedCard = Bitmap.createScaledBitmap(croppedCard, resizeWidth, resizeHeight, true);
            }
            croppedBitmap = croppedCard;
            Utils.appendLog("Cropping TaskAuto", "croppedCard ");

        } catch (Exception e) {
            // On any failure croppedBitmap stays null, so the listener receives null.
            Log.e(logTag, e.getMessage(), e);
        }
    }

}
