/*
 * A ColorDrawable that paints its color as an anti-aliased rounded rectangle. Alpha and color
 * filter changes go to its own Paint, which is what draw uses.
 */
package com.taldatec.merchant.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

public final class RoundRectDrawable extends ColorDrawable {
	private RectF bounds;
	private int radius;
	private Paint paint;

	public RoundRectDrawable(int color, int radius) {
		super(color);
		this.radius = radius;
		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		// bounds is created only in setBounds, so drawing relies on bounds having been set first.
		canvas.drawRoundRect(bounds, radius, radius, paint);
	}

	@Override
	public int getIntrinsicHeight() {
		return super.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return super.getIntrinsicWidth();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the rounded corners leave pixels of the bounds
		// uncovered.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setBounds(int left, int top, int right,
			int bottom) {
		super.setBounds(left, top, right, bottom);
		bounds = new RectF(left, top, right, bottom);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

}
