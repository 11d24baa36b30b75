/*
 * Draws the bitmap scaled into bitmapBounds, which mirrors the drawable's bounds, after clipping
 * the canvas to the share of that width that the level gives. Each level change redraws it, and
 * subclasses can reuse bitmapBounds or override clipToLevel.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A bitmap drawn into its bounds, clipped to the part of its width that its level gives
 * (0 to 10000).
 */
public class BitmapLevelDrawable extends Drawable {

	protected final Rect bitmapBounds = new Rect();
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int density;

	BitmapLevelDrawable(Resources r, Bitmap bitmap) {
		this.bitmap = bitmap;
		// Kept so the intrinsic size is the bitmap scaled to the screen density.
		density = r.getDisplayMetrics().densityDpi;
	}

	@Override
	public void draw(Canvas canvas) {
		// The save and restore keep the clip from reaching later drawing on the canvas.
		canvas.save();
		clipToLevel(canvas);
		canvas.drawBitmap(bitmap, null, bitmapBounds, paint);
		canvas.restore();
	}

	/**
	 * Clips the canvas to the left part of the bounds that the level gives.
	 */
	protected void clipToLevel(Canvas canvas) {
		// For example, a width of 800 at level 5000 clips at left plus 400, while level 0 shows
		// nothing.
		canvas.clipRect(bitmapBounds.left, bitmapBounds.top,
				bitmapBounds.left + (int) (bitmapBounds.width() * (getLevel() / 10000f)), bitmapBounds.bottom);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		bitmapBounds.set(bounds);
	}

	@Override
	protected boolean onLevelChange(int level) {
		invalidateSelf();
		return true;
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getScaledWidth(density);
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getScaledHeight(density);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent, because the clip can leave part of the bounds uncovered.
		return PixelFormat.TRANSLUCENT;
	}
}
