/*
 * White text with a shadow of radius 2, offset one pixel right and down, so the watermark stays
 * readable over both light and dark preview content.
 */
package com.norvirel.mobilesdk.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Text view the watermark is shown in, over the camera preview.
 */
public class WatermarkTextView extends TextView {

	public WatermarkTextView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setShadowLayer(2, 1, 1, Color.BLACK);
	}
}
