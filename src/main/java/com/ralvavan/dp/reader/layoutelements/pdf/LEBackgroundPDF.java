/*
 * Shows a PDF-backed layout element as stacked layers: a full-size background image view added in
 * the constructor, the tile view raised above it, and the inherited thumbnail view. preload starts
 * a background-image decode with run(). load sets the tile view's data source on the default
 * reader executor and decodes the preview file on a static single-thread executor. The preview is
 * also decoded whenever the status reports its preview state as Loaded. Decoded bitmaps are taken
 * from and returned to two static pools shared by every instance, matched by exact width and
 * height; stopLoading cancels pending work, unload returns the preview to its pool, and release
 * detaches the listener and returns the background bitmap.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.EngineConfig;
import com.ralvavan.dp.reader.engine.ReaderExecutors;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import org.apache.commons.io.IOUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("NewApi")
public class LEBackgroundPDF extends AbsLEPDF<LEBackgroundPDFDescription> implements PropertyChangeListener {

    /**
     * Pending preview decode; while it is non-null, loadPreview starts no second one. It is
     * cleared in postExecute, onCancelled and stopLoading, and unload only recycles the preview
     * when it is null.
     */
    private Task<LEBackgroundPDFDescription, Bitmap> previewTask;
    /**
     * Decoded background image; once set, loadBackgroundImage skips decoding again, and release
     * hands it to backgroundBitmapPool.
     */
    protected Bitmap backgroundBitmap;
    /**
     * Full-size layer beneath the tile view that shows the decoded preview, faded in over the
     * thumbnail.
     */
    protected ImageView backgroundImageView;

    /**
     * A thread pool of 1 thread
     */
    private static SingleThreadExecutor executor = new SingleThreadExecutor();

    /**
     * Shared pools of bitmaps reused when decoding background images and previews
     */
    protected static ConcurrentLinkedQueue<Bitmap> backgroundBitmapPool = new ConcurrentLinkedQueue<>();
    protected static ConcurrentLinkedQueue<Bitmap> previewBitmapPool = new ConcurrentLinkedQueue<>();

    /**
     * Per-instance options reused for both passes of the background decode: a bounds-only pass
     * that fills outWidth and outHeight, then the real decode, possibly into a pooled inBitmap.
     * release calls requestCancelDecode on it.
     */
    private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Non-null from creation until a result that was not cancelled is posted, so repeated preload
     * calls do not start another background decode.
     */
    private Task<LEBackgroundPDFDescription, Bitmap> backgroundImageTask;
    /**
     * Sets the tile view's data source off the calling thread; stopLoading cancels it so
     * onDataSourceReady is skipped.
     */
    private Task<LayoutElementDescription, Object> dataSourceTask;

    /**
     * True during the 300 ms preview fade-in; onTransitionChanged leaves layer visibility alone
     * while it is set.
     */
    protected boolean animating;

    public LEBackgroundPDF(Context context) {
        super(context, new TileView(context));

        // ViewGroups skip their own drawing by default; this re-enables it.
        setWillNotDraw(false);

        showWhenLoaded = false;


        // inMutable needs API 11; a mutable decode result is what lets these bitmaps later serve
        // as inBitmap targets when taken from the pool.
        if (Build.VERSION.SDK_INT >= 11) {
            decodeOptions.inMutable = true;
            decodeOptions.inSampleSize = 1;
        }

        // The background view is added first and the tile view is then brought to the front, so
        // tiles draw over the full-size preview.
        backgroundImageView = new ImageView(context);
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_START);
        FrameLayout.LayoutParams backgroundImageParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(backgroundImageView, backgroundImageParam);
        tileView.bringToFront();

    }

    @Override
    public synchronized void preload() {
        super.preload();

        LEBackgroundPDFStatus status = (LEBackgroundPDFStatus) layoutDescription.getStatus();
        status.getPreviewState();
        // Does nothing when no background path is set, a decode is still pending, or a bitmap
        // already exists.
        loadBackgroundImage();
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElement) {
        super.setLayoutElementDescription(layoutElement);
        applyLayout();
        // Registers for PREVIEW_STATE changes so a preview reported Loaded later triggers
        // loadPreview; release removes this listener.
        layoutDescription.getStatus().addPropertyChangeListener(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString(), this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString())) {

            // Only a change to Loaded triggers a decode; every other state is ignored.
            if (event.getNewValue() == Status.LoadState.Loaded) {
                loadPreview();
            }
        }
    }

    /**
     * Builds and starts the background decode only when a path is set, no decode is pending and no
     * bitmap exists yet; the result is shown in the thumbnail view and marks the content Loaded.
     */
    private void loadBackgroundImage() {
        if (!TextUtils.isEmpty(layoutDescription.getBackgroundImagePath())) {
            if (backgroundImageTask == null) {
                if (backgroundBitmap == null) {
                    if (!TextUtils.isEmpty(layoutDescription.getBackgroundImagePath())) {
                        backgroundImageTask = new Task<LEBackgroundPDFDescription, Bitmap>(layoutDescription) {

                            @SuppressLint("NewApi")
                            @Override
                            public Bitmap doInBackground() {
                                Bitmap preview = null;
                                InputStream is = null;
                                InputStream is1 = null;
                                boolean reuseBitmap = false;
                                try {
                                    if (!isCancelled()) {
                                        File f = new File(layoutDescription.getBackgroundImagePath());
                                        if (f.exists()) {
                                            // Bounds-only pass: reads just the header to fill
                                            // outWidth and outHeight, allocates no pixels, and
                                            // returns null.
                                            decodeOptions.inJustDecodeBounds = true;
                                            is = InputStreamFactory.getInstance().createInputStream(f);
                                            preview = BitmapFactory.decodeStream(is, null, decodeOptions);

                                            // A second stream is opened because the bounds pass
                                            // has already consumed the first.
                                            is1 = InputStreamFactory.getInstance().createInputStream(f);

                                            if (Build.VERSION.SDK_INT >= 11 && !isCancelled()) {
                                                // Looks for a pooled bitmap with exactly the bounds
                                                // just read, for example a 1024x768 bitmap only for
                                                // a 1024x768 image; a match leaves the pool and
                                                // becomes the decode target.
                                                synchronized (backgroundBitmapPool) {
                                                    Iterator<Bitmap> iterator = backgroundBitmapPool.iterator();
                                                    while (!isCancelled() && iterator.hasNext()) {
                                                        Bitmap pooled = iterator.next();
                                                        if (pooled != null && pooled.getWidth() == decodeOptions.outWidth && pooled.getHeight() == decodeOptions.outHeight) {
                                                            decodeOptions.inBitmap = pooled;
                                                            iterator.remove();
                                                            reuseBitmap = true;
                                                            break;
                                                        }
                                                    }
                                                    // With no size match, the head of the pool is
                                                    // dropped instead of reused, and reuseBitmap is
                                                    // still set so the poll after the try block is
                                                    // skipped.
                                                    if (decodeOptions.inBitmap == null) {
                                                        backgroundBitmapPool.poll();
                                                        reuseBitmap = true;
                                                    }
                                                }
                                            }

                                            // Switches bounds-only off so the second pass produces
                                            // pixels.
                                            decodeOptions.inJustDecodeBounds = false;
                                            if (!isCancelled()) {
                                                preview = BitmapFactory.decodeStream(is1, null, decodeOptions);
                                            }
                                        }
                                    }
                                } finally {
                                    // closeQuietly accepts null and swallows close errors, so a
                                    // stream that was never opened is harmless here.
                                    IOUtils.closeQuietly(is);
                                    IOUtils.closeQuietly(is1);
                                }

                                // Reached without a pool search (below API 11, or cancelled before
                                // it); one pooled bitmap is dropped here.
                                if (!reuseBitmap) {
                                    backgroundBitmapPool.poll();
                                }

                                // A cancelled decode puts its claimed target bitmap back into the
                                // pool.
                                if (isCancelled()) {
                                    if (decodeOptions.inBitmap != null) {
                                        backgroundBitmapPool.add(decodeOptions.inBitmap);
                                    }
                                }
                                return preview;
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public void postExecute(Bitmap result) {
                                // backgroundImageTask is cleared only here, for a result that was
                                // not cancelled; onCancelled leaves it set.
                                if (!isCancelled()) {
                                    backgroundBitmap = result;
                                    if (backgroundBitmap != null) {
                                        // The decoded background image is shown in the thumbnail
                                        // view, not in backgroundImageView.
                                        thumbnailImageView.setImageBitmap(backgroundBitmap);
                                    }
                                    backgroundImageTask = null;
                                    setLoadContentState(Status.LoadState.Loaded);
                                }
                            }

                            @Override
                            public void onCancelled() {
                            }
                        };
                        // Started with run() rather than handed to one of the executors used for
                        // the other tasks.
                        backgroundImageTask.run();
                    }
                }
            }
        }
    }

    @Override
    public void onTransitionChanged(boolean canTransitionElement) {
        super.onTransitionChanged(canTransitionElement);
        // Swaps layers only once a preview is shown, no fade is running and scaled previews are
        // on: a transitioning element shows the thumbnail, which holds the 780 px copy after the
        // fade, and otherwise the full preview.
        if (previewBitmap != null && !animating && backgroundImageView.getDrawable() != null && EngineConfig.useScaledPreview) {
            if (canTransitionElement) {
                backgroundImageView.setVisibility(View.GONE);
                thumbnailImageView.setVisibility(View.VISIBLE);
            } else {
                backgroundImageView.setVisibility(View.VISIBLE);
                thumbnailImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing without a preview path, when the file is missing, or while a preview task is
     * pending; it is called from load and from propertyChange.
     */
    private void loadPreview() {
        if (!TextUtils.isEmpty(layoutDescription.getPDFPreviewPath())) {
            final File f = new File(layoutDescription.getPDFPreviewPath());
            if (f.exists() && previewTask == null) {
                previewTask = new Task<LEBackgroundPDFDescription, Bitmap>(layoutDescription) {

                    // Copy of the preview scaled to 780 px wide, made only when
                    // EngineConfig.useScaledPreview is on; it goes into the thumbnail view when
                    // the fade ends.
                    Bitmap scaledBitmap;
                    // Created inside doInBackground and read by cancel to abort a running decode,
                    // so it is still null if cancel comes first.
                    BitmapFactory.Options previewOptions;

                    @SuppressLint("NewApi")
                    @Override
                    public Bitmap doInBackground() {
                        Bitmap preview = null;
                        boolean reuseBitmap = false;
                        FileInputStream is = null;
                        Bitmap pooled = null;

                        try {
                            if (!isCancelled()) {
                                previewOptions = new BitmapFactory.Options();
                                previewOptions.inSampleSize = 1;
                                previewOptions.inMutable = true;

                                if (!TextUtils.isEmpty(layoutDescription.getPDFPreviewPath())) {
                                    if (Build.VERSION.SDK_INT >= 11) {
                                        synchronized (previewBitmapPool) {
                                            Iterator<Bitmap> iterator = previewBitmapPool.iterator();
                                            while (!isCancelled() && iterator.hasNext()) {
                                                pooled = iterator.next();
                                                if (pooled == null) {
                                                    continue;
                                                }

                                                // Unlike the background path, the match uses the
                                                // description's expected preview size, not bounds
                                                // read from the file.
                                                if (pooled.getWidth() == layoutDescription.getPreviewWidth() && pooled.getHeight() == layoutDescription.getPreviewHeight()) {
                                                    previewOptions.inBitmap = pooled;
                                                    iterator.remove();
                                                    reuseBitmap = true;
                                                    break;
                                                }
                                            }
                                            // No size match: the pool head is dropped and
                                            // reuseBitmap is set, as in the background decode.
                                            if (previewOptions.inBitmap == null) {
                                                previewBitmapPool.poll();
                                                reuseBitmap = true;
                                            }
                                        }
                                    }

                                    if (!isCancelled()) {
                                        is = new FileInputStream(layoutDescription.getPDFPreviewPath());
                                        preview = BitmapFactory.decodeStream(is, null, previewOptions);
                                    }
                                }
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            // Logs the size of the last pooled bitmap examined beside the expected
                            // preview size.
                            if (pooled != null) {
                                Log.e("Debug", pooled.getWidth() + " " + pooled.getHeight() + " " + layoutDescription.getPreviewWidth() + " " + layoutDescription.getPreviewHeight());
                            }
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(is);
                        }

                        if (!reuseBitmap) {
                            previewBitmapPool.poll();
                        }

                        if (isCancelled()) {
                            if (previewOptions != null && previewOptions.inBitmap != null) {
                                previewBitmapPool.add(previewOptions.inBitmap);
                            }
                        }

                        if (EngineConfig.useScaledPreview && preview != null) {
                            // Keeps the aspect ratio at 780 px width: a 1560x2200 preview gives a
                            // height of 2200 / 1560 * 780 = 1100.
                            scaledBitmap = Bitmap.createScaledBitmap(preview, 780, (int) ((double) preview.getHeight() / preview.getWidth() * 780.0), true);
                        }

                        return preview;
                    }

                    @Override
                    public void postExecute(Bitmap result) {
                        if (!isCancelled()) {
                            previewBitmap = result;
                            if (previewBitmap != null) {
                                thumbnailImageView.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= 11) {

                                    // The background view starts transparent over the
                                    // still-visible thumbnail and reaches full opacity in 300 ms;
                                    // only when the fade ends is the thumbnail hidden and given
                                    // the scaled copy.
                                    backgroundImageView.setAlpha(0f);
                                    backgroundImageView.setVisibility(View.VISIBLE);
                                    backgroundImageView.setImageBitmap(previewBitmap);
                                    animating = true;
                                    backgroundImageView.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            thumbnailImageView.setVisibility(View.GONE);
                                            if (scaledBitmap != null) {
                                                thumbnailImageView.setImageBitmap(scaledBitmap);
                                            }

                                            animating = false;
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                } else {
                                    // Below API 11 there is no view animator, so the layers swap
                                    // at once.
                                    backgroundImageView.setVisibility(View.VISIBLE);
                                    backgroundImageView.setImageBitmap(previewBitmap);
                                    thumbnailImageView.setVisibility(View.GONE);
                                }

                            } else if (thumbnailImageView.getVisibility() != View.VISIBLE) {
                                // When no preview was decoded, the thumbnail stays visible.
                                thumbnailImageView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Cleared whether or not the result was cancelled, so a later loadPreview
                        // can start again.
                        previewTask = null;
                    }

                    @Override
                    public void onCancelled() {
                        previewTask = null;
                        // Drops the preview reference so unload has nothing to return to the pool.
                        previewBitmap = null;
                    }

                    @Override
                    public synchronized void cancel() {
                        if (previewOptions != null) {
                            // Asks BitmapFactory to abort a decode already running with these
                            // options, which the isCancelled checks cannot stop.
                            previewOptions.requestCancelDecode();
                        }
                        super.cancel();
                    }

                };

                // Runs on the static single-thread executor, so previews of all instances decode
                // one after another.
                previewTask.executeOnExecutor(executor);
            }
        }
    }


    @Override
    public void load() {
        super.load();

        // onDataSourceReady runs only from postExecute, after setDataSource has finished in
        // doInBackground.
        dataSourceTask = new Task<LayoutElementDescription, Object>(null) {

            @Override
            public void postExecute(Object result) {
                // stopLoading cancels the task: a stopped element gets no data source
                if (!isCancelled()) onDataSourceReady();
            }

            @Override
            public Object doInBackground() {
                if (!isCancelled()) {
                    tileView.setDataSource(layoutDescription);
                }
                return null;
            }
        };
        dataSourceTask.executeOnExecutor(ReaderExecutors.getDefaultExecutor());

        // The preview decode starts right away on its own executor, independent of the data-source
        // task.
        loadPreview();
    }

    @Override
    public void stopLoading() {
        super.stopLoading();

        // Cancels pending data-source and preview work; previewTask is cleared at once so the next
        // load can start a fresh decode. backgroundImageTask is left running.
        if (dataSourceTask != null) {
            dataSourceTask.cancel();
        }
        if (previewTask != null) {
            previewTask.cancel();
            previewTask = null;
        }
    }

    @Override
    public void unload() {
        super.unload();
        // Only when no preview decode is pending: clears the background view, shows the thumbnail
        // again and returns the preview bitmap to previewBitmapPool for reuse by any instance.
        if (previewTask == null) {
            backgroundImageView.setImageBitmap(null);
            thumbnailImageView.setVisibility(View.VISIBLE);
            if (previewBitmap != null) {
                previewBitmapPool.add(previewBitmap);
                previewBitmap = null;
            }
        }

    }

    @Override
    public void release() {
        // Guards the case where no description was ever set, so no listener was added.
        if (layoutDescription != null) {
            layoutDescription.getStatus().removePropertyChangeListener(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString(), this);
        }
        if (backgroundImageTask != null) {
            backgroundImageTask.cancel();
        }

        // The background bitmap goes back to the shared pool for a later decode of the same size.
        if (backgroundBitmap != null) {
            backgroundBitmapPool.add(backgroundBitmap);

        }

        // Aborts a background decode still running with these options.
        decodeOptions.requestCancelDecode();
        previewBitmap = null;
        super.release();
    }

    @Override
    public void refresh() {

    }

    @Override
    public void extractRect(Constants.Rect rectToExtract, Constants.Rect markerRect) {
        super.extractRect(rectToExtract, markerRect);
    }

    public void setSourcePath(String sourcePath) {
        tileView.setSourcePath(sourcePath);
    }

    /**
     * A public static method for clear the bitmapPools
     */
    public static void clearBitmapPools() {
        // Empties both shared pools for every instance; bitmaps already shown in views keep their
        // references.
        backgroundBitmapPool.clear();
        previewBitmapPool.clear();
    }

}
