package com.ralvavan.utils.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.os.Task;

import java.io.FileNotFoundException;

/**
 * An image file decoded off the UI thread when it is loaded, at most maxSize pixels wide and high;
 * the listener gets the bitmap, or the failure, on the UI thread.
 */
public class BitmapWrapper {

    public interface BitmapWrapperListener {
        void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap);

        void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable e);
    }

    private final String imagePath;
    private BitmapWrapperListener listener;
    /**
     * Bound in pixels per side, read when the decode runs, not when load is called.
     */
    private int maxSize = 2048;
    /**
     * Volatile so a reader on another thread sees the latest bitmap or null.
     */
    private volatile Bitmap bitmap;
    private boolean loading;

    public BitmapWrapper(Context context, String imagePath, BitmapWrapperListener listener) {
        this.imagePath = imagePath;
        this.listener = listener;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setListener(BitmapWrapperListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is decoded before load.
     */
    public void preload() {
    }

    /**
     * Decodes the image, unless it is loading; a loaded image goes to the listener at once.
     */
    public void load() {
        // A loaded bitmap is reported again on every load call, and no new decode starts.
        if (bitmap != null && listener != null) listener.onValidBitmap(this, bitmap);
        if (bitmap != null || loading) return;
        // Set before the task starts, so a second load during the decode does nothing.
        loading = true;
        new Task<String, Bitmap>(imagePath) {
            @Override
            public Bitmap doInBackground() {
                return decode(_data);
            }

            @Override
            public void postExecute(Bitmap result) {
                loading = false;
                bitmap = result;
                // The bitmap is kept even with no listener, so a later load reports it at once.
                if (listener == null) return;
                if (result != null) listener.onValidBitmap(BitmapWrapper.this, result);
                else listener.onInvalidBitmap(BitmapWrapper.this, new FileNotFoundException(imagePath));
            }
        }.execute();
    }

    private Bitmap decode(String path) {
        if (path == null) return null;
        return BitmapUtils.decodeSampledBitmap(path, maxSize, false, true);
    }

    public void unload() {
        // After unload, load decodes the file again.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;
    }

    public void destroy() {
        unload();
        listener = null;
    }

    /**
     * A bitmap keeps loading and stays loaded while its element is paused.
     */
    public void pause() {
    }

    public void resume() {
    }

    public boolean loaded() {
        return bitmap != null;
    }

    /**
     * @return true from load until the decode ends, with the bitmap or without it
     */
    public boolean isLoading() {
        return loading;
    }

    public Bitmap get() {
        return bitmap;
    }
}
