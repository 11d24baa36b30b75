package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.File;
import java.io.InputStream;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * @return a new bitmap, larger by radius on each side, with src drawn over a blurred shadow
     */
    public static Bitmap addShadow(Bitmap src, int radius, int color) {
        // For example, a 100x50 source with radius 10 gives a 120x70 result.
        Bitmap result = Bitmap.createBitmap(src.getWidth() + 2 * radius, src.getHeight() + 2 * radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadow.setColor(color);
        // BlurMaskFilter takes only a positive radius. With 0 the shadow is a sharp rectangle
        // hidden under src.
        if (radius > 0) shadow.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        // The rectangle lies exactly under src, so only the blur shows in the margin.
        canvas.drawRect(radius, radius, radius + src.getWidth(), radius + src.getHeight(), shadow);
        canvas.drawBitmap(src, radius, radius, null);
        return result;
    }

    /**
     * @return the image of the file at path, else of the asset at path, or null when neither
     *         decodes
     */
    public static Bitmap decodeDecryptBitmapFromFileOrAsset(Context context, String path) {
        try {
            // An existing file is decoded and returned even when it gives null. Assets are tried
            // only when no such file exists.
            if (new File(path).isFile()) return BitmapFactory.decodeFile(path);
            InputStream in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing asset or any other error gives null.
            return null;
        }
    }

    /**
     * @return the image at path, halved while its side tops targetSize (atMost) or its half reaches it
     */
    public static Bitmap decodeSampledBitmap(String path, int targetSize, boolean widthOnly, boolean atMost) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This reads only the size and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        int size = widthOnly ? options.outWidth : Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // With size 1000 and target 300, atMost gives 4 (250 px), and the other branch gives 2
        // (500 px).
        if (atMost) {
            while (size / options.inSampleSize > targetSize) options.inSampleSize *= 2;
        } else {
            while (size / (options.inSampleSize * 2) >= targetSize) options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
