/*
 * Callback contract for the capture screens; VelmeNoController holds the one instance through
 * getCardCroppingListener and setCardCroppingListener.
 */
package com.norvirel.mobilesdk;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Receives the start and end of cropping, and the barcode text of the back side.
 */
public interface CardCroppingListener {
	public void onCardCroppingStart(Activity activity);
	public void onCardCroppingFinish(Bitmap image);
	public void onPDF417Finish(String string);
}
