package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Bitmaps kept for reuse, so a drawing of the same size needs no new allocation.
 */
public class ReusedBitmapCache {

    private static final ReusedBitmapCache instance = new ReusedBitmapCache();

    /**
     * Concurrent queue, so add and remove may run on different threads without a lock.
     */
    private final ConcurrentLinkedQueue<Bitmap> bitmaps = new ConcurrentLinkedQueue<Bitmap>();

    public static ReusedBitmapCache getInstance() {
        return instance;
    }

    /**
     * Keeps the bitmap for reuse; null is ignored.
     */
    public void add(Bitmap bitmap) {
        if (bitmap != null) bitmaps.add(bitmap);
    }

    /**
     * @return a kept bitmap of that size, taken out of the cache, or null
     */
    public Bitmap remove(int width, int height) {
        for (Iterator<Bitmap> iterator = bitmaps.iterator(); iterator.hasNext(); ) {
            Bitmap bitmap = iterator.next();
            // remove returns false when another thread took this bitmap first; the search then
            // goes on, so each bitmap is handed out once.
            if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmaps.remove(bitmap)) return bitmap;
        }
        return null;
    }
}
