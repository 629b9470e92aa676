/*
 * Paints finger strokes onto the photo using static state kept by NegativePhotoEffect: a press
 * points the brush at backgroundBitmap and starts a new path, each move extends the path and draws
 * it through drawCanvas, and onDraw shows currentBitmap.
 */
package com.syvevex.photo.effects;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Shows the photo and paints the finger's path on it with the negative. */
class FingerTapView extends View {

	private final Path path = new Path();

	public FingerTapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (NegativePhotoEffect.currentBitmap != null)
			canvas.drawBitmap(NegativePhotoEffect.currentBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false before a photo is loaded declines the gesture, so its later events never
		// arrive.
		if (NegativePhotoEffect.backgroundBitmap == null)
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A shader on the negative makes the stroke copy the negative's pixel at each point,
			// not a flat colour.
			NegativePhotoEffect.brushPaint.setShader(new BitmapShader(
					NegativePhotoEffect.backgroundBitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
			path.reset();
			path.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			break;
		default:
			return true;
		}
		NegativePhotoEffect.drawCanvas.drawPath(path, NegativePhotoEffect.brushPaint);
		invalidate();
		return true;
	}
}
