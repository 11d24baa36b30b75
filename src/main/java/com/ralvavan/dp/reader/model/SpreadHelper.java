package com.ralvavan.dp.reader.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for spreads: pages whose thumbnails are several images shown side by side.
 */
public class SpreadHelper {

    /**
     * @return the page's caption: its label in the document
     */
    public static String getPageCaptionForDisplay(Page page) {
        // The caption is the page index unchanged.
        return page.getIndex();
    }

    /**
     * @return the paths of a list separated by ";" (empty for null)
     */
    public static List<String> splitString(String paths) {
        List<String> result = new ArrayList<String>();
        if (paths == null) return result;
        // Entries are trimmed and blank ones dropped, so "a.jpg; ;b.jpg" gives [a.jpg, b.jpg].
        for (String path : paths.split(";")) {
            if (path.trim().length() > 0) result.add(path.trim());
        }
        return result;
    }

    /**
     * @return {width, height} of the images side by side: the sum of the widths, the tallest height
     */
    public static int[] decodeSizeBitmaps(List<String> paths) {
        int[] size = new int[2];
        for (String path : paths) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image bounds are read, so no pixels are allocated. A file that fails
            // reports -1, which adds no width and leaves the height unchanged.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            size[0] += Math.max(0, options.outWidth);
            size[1] = Math.max(size[1], options.outHeight);
        }
        return size;
    }

    /**
     * @return the images side by side, sized by the constraint, or a blank pixel when none decodes
     */
    public static Bitmap concatBitmaps(List<String> paths, PreviewConstraint constraint) {
        int[] size = decodeSizeBitmaps(paths);
        // When no image gives a size, one blank pixel is returned instead of null.
        if (size[0] <= 0 || size[1] <= 0) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // For example, images of 800x600 and 400x600 give 1200x600. A height constraint of 300
        // then gives a scale of 0.5 and a result of 600x300. Without upscaling the scale is capped
        // at 1.
        float scale = constraint.getType() == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT
                ? constraint.getSize() / (float) size[1] : constraint.getSize() / (float) size[0];
        if (!constraint.isUpscaleAllowed()) scale = Math.min(scale, 1f);
        // Each side is at least one pixel, because createBitmap rejects zero.
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(size[0] * scale)), Math.max(1, Math.round(size[1] * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float x = 0;
        for (String path : paths) {
            // Every image is decoded in full again. A file that fails now is skipped and x does
            // not advance, so the next images shift left.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) continue;
            float width = bitmap.getWidth() * scale;
            // Each image is drawn from the top at its own height, so a shorter image leaves
            // transparent space below it.
            canvas.drawBitmap(bitmap, null, new Rect(Math.round(x), 0, Math.round(x + width), Math.round(bitmap.getHeight() * scale)), null);
            x += width;
            // Recycling each source after drawing keeps only one decoded image in memory at a
            // time.
            bitmap.recycle();
        }
        return result;
    }
}
