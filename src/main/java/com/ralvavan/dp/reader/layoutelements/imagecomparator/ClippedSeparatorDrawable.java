/*
 * Draws a bitmap clipped at a vertical line whose position follows the drawable level, then draws
 * that line over the bitmap.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A horizontally clipped LevelDrawable with a line separator 
 */
public class ClippedSeparatorDrawable extends BitmapLevelDrawable {
	
	private Paint linePaint;
	private int lineX;
	
	ClippedSeparatorDrawable(Resources r, Bitmap bitmap) {
		super(r, bitmap);
		
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		canvas.drawLine(lineX, bitmapBounds.top, lineX, bitmapBounds.bottom, linePaint);
	}

	@Override
	protected void clipToLevel(Canvas canvas) {
		// Level runs from 0 to 10000, so with bitmapBounds.right at 800 and level 2500, lineX is
		// 200 and only the part up to x 200 stays visible.
		lineX = (int) (bitmapBounds.right * (getLevel() / 10000f));
		
		canvas.clipRect(bitmapBounds.left, bitmapBounds.top, lineX, bitmapBounds.bottom);
	}
}
