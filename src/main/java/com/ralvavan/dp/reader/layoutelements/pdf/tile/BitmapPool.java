/*
 * Keeps one process-wide queue of reusable square ARGB_8888 bitmaps, so tiles can recycle pixel
 * memory instead of allocating a new bitmap for each render. Tiles take a bitmap with acquire when
 * they start loading and hand it back with release when reset. The queue is concurrent, so the
 * background filler and callers on other threads can use it at the same time.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.dp.reader.engine.BackThread;
import com.ralvavan.utils.os.Task;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BitmapPool {

    private final ConcurrentLinkedQueue<Bitmap> bitmaps = new ConcurrentLinkedQueue<Bitmap>();

    private static class InstanceHolder {
        private static BitmapPool instance = new BitmapPool();
    }

    public static BitmapPool getInstance() {
        return InstanceHolder.instance;
    }

    private BitmapPool() {
    }

    /**
     * Returns at once and fills the queue on the BackThread executor with count bitmaps of width
     * by width, pausing 10 ms between them. An interrupt stops the loop but keeps the bitmaps
     * already added, and the task's result is always null.
     */
    public void preallocate(final int count, final int width) {
        new Task(null) {

            @Override
            public Object doInBackground() {
                return allocate();
            }

            @Override
            public void postExecute(Object result) {
                onPreallocated((List<Bitmap>) result);
            }

            public List<Bitmap> allocate() {
                try {
                    for (int i = 0; i < count; i++) {
                        bitmaps.add(Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888));
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            public void onPreallocated(List<Bitmap> result) {

            }
        }.executeOnExecutor(BackThread.getExecutor());
    }

    public void release(Bitmap bitmap) {
        bitmaps.add(bitmap);
    }

    public Bitmap acquire() {
        // Returns null when the queue is empty; Tile.startLoading then allocates a fresh bitmap
        // itself.
        return bitmaps.poll();
    }

    public void clear() {
        bitmaps.clear();
    }

}
