package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.ralvavan.utils.greendroid.ImageSDCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that loads its image in the background, from the disk cache or from its URL, and
 * shows it once loaded.
 */
public class AsyncImageView extends ImageView {

    /**
     * Told when the image of the view has been loaded.
     */
    public interface OnImageViewLoadListener {
        void onLoadingEnded(AsyncImageView view, Bitmap image);
    }

    /**
     * Two loader threads shared by every view, so at most two images load at a time.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageProcessor imageProcessor;
    private OnImageViewLoadListener loadListener;
    private String currentId;

    public AsyncImageView(Context context) {
        super(context);
    }

    /**
     * @return the cache identifier of the image at url, under id when one is given
     */
    public static String getBitmapIdentifier(String url, String id, ImageProcessor processor) {
        String identifier = id != null ? id : url;
        // The processor's class name is added, so each processing of one image has its own key.
        return processor == null ? identifier : identifier + "#" + processor.getClass().getName();
    }

    public void setImageProcessor(ImageProcessor processor) {
        this.imageProcessor = processor;
    }

    public void setOnImageViewLoadListener(OnImageViewLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * Loads the image: from the disk cache when it holds bitmapId, else from url when download is
     * true (or when the cache misses); a failed fetch leaves the cached image.
     */
    public void setUrl(final String url, final String bitmapId, final boolean download) {
        // The cache file is keyed without the processor, so the file holds the unprocessed image.
        final String identifier = getBitmapIdentifier(url, bitmapId, null);
        // Marks the latest request; results of earlier ones are dropped when they arrive.
        currentId = identifier;
        final File file = ImageSDCache.getFile(getContext(), identifier);
        // Taken now, so changing the processor later does not affect this load.
        final ImageProcessor processor = imageProcessor;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // When download is false and the file is cached, the network is not used.
                    if ((download || !file.exists()) && url != null) {
                        fetch(url, file);
                    }
                } catch (Exception e) {
                    // offline, say: the cached file, when there is one, is shown
                    Log.w("AsyncImageView", "image not fetched: " + url, e);
                }
                try {
                    if (file.exists()) bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap != null && processor != null) bitmap = processor.processImage(bitmap);
                } catch (Exception e) {
                    Log.w("AsyncImageView", "image not loaded: " + url, e);
                }
                final Bitmap image = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread: a view reused for another image ignores this
                        // result.
                        if (image != null && identifier.equals(currentId)) {
                            setImageBitmap(image);
                            if (loadListener != null) loadListener.onLoadingEnded(AsyncImageView.this, image);
                        }
                    }
                });
            }
        });
    }

    private static void fetch(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // On any status but 200 nothing is written and the cached file stays.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;
            // The download goes to a ".part" file that is renamed only when complete, so a broken
            // transfer never replaces the cached image.
            File temp = new File(file.getPath() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } finally {
                // Both streams are closed even when the copy fails.
                out.close();
                in.close();
            }
            temp.renameTo(file);
        } finally {
            connection.disconnect();
        }
    }
}
