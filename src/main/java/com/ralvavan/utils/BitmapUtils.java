package com.ralvavan.utils;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * @return a new bitmap, larger by radius on each side, with src drawn over a blurred shadow
     */
    public static Bitmap addShadow(Bitmap src, int radius, int color) {
        Bitmap result = Bitmap.createBitmap(src.getWidth() + 2 * radius, src.getHeight() + 2 * radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadow.setColor(color);
        if (radius > 0) shadow.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawRect(radius, radius, radius + src.getWidth(), radius + src.getHeight(), shadow);
        canvas.drawBitmap(src, radius, radius, null);
        return result;
    }
}
