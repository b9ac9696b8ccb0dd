/*
 * Stand-in for the card-capture library's brackets overlay: a plain view drawing four corner
 * brackets around the area where the card is to be aligned.
 */
package com.android.zcardcapture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewBracketsView extends View {
	private final Paint paint = new Paint();

	public ViewBracketsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(6);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float l = getWidth() * 0.1f, t = getHeight() * 0.1f, r = getWidth() - l, b = getHeight() - t, s = t;
		canvas.drawLines(new float[] { l, t, l + s, t, l, t, l, t + s, r, t, r - s, t, r, t, r, t + s,
				l, b, l + s, b, l, b, l, b - s, r, b, r - s, b, r, b, r, b - s }, paint);
	}
}
