/*
 * Stands for one square cell of a page's tile grid. It works out its on-screen rectangle from its
 * row, column and the grid zoom, renders its part of the page into a pooled bitmap through a
 * TileRenderTask on the shared PDF executor, and draws that bitmap with an animated alpha.
 * startLoading starts rendering, the task flips visibility when it finishes, and each visibility
 * change runs a 0 to 255 alpha animation whose steps notify change listeners. reset cancels the
 * task and returns the bitmap to BitmapPool.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.os.IExecutor;

import java.util.concurrent.atomic.AtomicLong;

public class Tile {
    private final AnimationMultiple animation;
    IExecutor executor = PdfDocumentWrapper.executor;
    private static AtomicLong idCounter = new AtomicLong(0l);

    private final Event visibilityListeners = new Event<Void>();

    private final Event changeListeners = new Event<Void>();

    public long lastUpdate;
    long tileId = idCounter.incrementAndGet();
    int size;
    float scale;
    Bitmap bitmap;
    int alpha = 0;
    TileGrid grid;
    RectF bounds;
    int row;
    int column;
    int centerDistance = -1;
    boolean visible;
    boolean ready;
    long lastDrawTime;
    TileRenderTask renderTask;
    private final Rect destRect = new Rect();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    float zoomLevel;
    float tileSize;

    public Tile() {
        this.tileId += 1L;

        configurePaint(true);
        this.animation = new AnimationMultiple();
        // Each animation step stores the new alpha and notifies change listeners so that the owner
        // can redraw.
        this.animation.addAnimationMultipleListener(new AnimationMultiple.OnAnimationMultipleChangedListener() {

            @Override
            public void onAnimationMultipleChanged(Object sender, float[] value) {
                alpha = (int) value[0];
                dispatchContentChanged();
            }
        });
    }

    /**
     * Returns the tile to its unloaded state so it can be reused. It cancels any pending render,
     * gives the bitmap back to the pool, hides the tile (which notifies visibility listeners) and
     * stops the fade.
     */
    public void reset() {
        if (renderTask != null)
            renderTask.cancel();
        if (bitmap != null)
            BitmapPool.getInstance().release(bitmap);
        bitmap = null;
        if (isVisible())
            setVisible(false);
        renderTask = null;
        lastDrawTime = 0;
        centerDistance = -1;
        alpha = 0;
        animation.stopAnimation();
    }

    /**
     * Edge length used for destRect: baseSize * zoomLevel / scale * size. For example, baseSize 1,
     * zoom 2, scale 0.5 and size 256 give 1024.
     */
    private float computeScale() {
        TileVisibilityPolicy checker = grid.visibilityChecker;
        return checker.baseSize * zoomLevel / scale * size;
    }

    /*
     * updated the given rectangle with the bounds calculated from the given tile size
     */
    public void updateRect(float tileSize, Rect rect) {
        rect.left = (int) (column * tileSize);
        rect.top = (int) (row * tileSize);
        rect.right = (int) (column * tileSize + tileSize);
        rect.bottom = (int) (row * tileSize + tileSize);
    }

    /*
     * Whether this tile intersects the given rectangle
     */
    public boolean isVisibleIn(Constants.Rect rectangle) {
        refreshGeometry();
        float size = tileSize;
        int minX = (int) (rectangle.origin.x / size);
        int minY = (int) (rectangle.origin.y / size);
        int maxX = (int) ((rectangle.origin.x + rectangle.size.width) / size + 1.0);
        int maxY = (int) ((rectangle.origin.y + rectangle.size.height) / size + 1.0);
        return column >= minX && column < maxX && row >= minY && row < maxY;
    }

    public boolean isInViewport() {
        refreshGeometry();
        return isVisibleIn(grid.visibilityChecker.getVisibleRect());
    }

    /**
     * Does nothing while the tile is visible or already rendering. Otherwise it registers the tile
     * as loading, reuses a pooled bitmap or allocates a size by size one, and queues the render on
     * the single PDF executor.
     */
    @SuppressLint("NewApi")
    public void startLoading() {
        if (!visible && renderTask == null) {
            TileVisibilityPolicy.loadingTiles.add(this);
            bitmap = BitmapPool.getInstance().acquire();
            if (bitmap == null) bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            renderTask = new TileRenderTask(this);

            if (bitmap != null) renderTask.executeOnExecutor(executor);
        }
    }

    private void configurePaint(boolean bestQuality) {
        if (bestQuality) {
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
        } else {
            paint.setAntiAlias(false);
            paint.setDither(false);
            paint.setFilterBitmap(false);
        }
    }

    public void draw(Canvas canvas, boolean bestQuality, float alpha) {
        if (canvas == null) {
            return;
        }

        // Draws only a visible tile that holds a bitmap, scaled into destRect. The paint alpha is
        // the fade alpha times the caller's alpha, so 200 * 0.5 gives 100.
        if (bitmap != null && visible) {
            refreshGeometry();
            this.paint.setAlpha((int) (this.alpha * alpha));
            canvas.drawBitmap(bitmap, null, destRect, paint);

            lastDrawTime = System.currentTimeMillis();
        }
    }

    public void addVisibilityListener(EventListener<Void> onVisibilityChangedListener) {
        visibilityListeners.add(onVisibilityChangedListener);
    }

    public void addChangeListener(EventListener<Void> onContentChangedListener) {
        changeListeners.add(onContentChangedListener);
    }

    protected void dispatchContentChanged() {
        changeListeners.dispatch(this, null);
    }

    public void dispatchVisibilityChanged() {
        visibilityListeners.dispatch(this, null);
    }

    /**
     * Only a real change restarts the 500 ms animation from 0 to 255 and notifies visibility
     * listeners, and this also happens when the tile is being hidden.
     */
    public void setVisible(boolean partVisible) {
        if (visible != partVisible) {
            visible = partVisible;

            animation.startAnimation(0.0F, 255.0F, 500);

            dispatchVisibilityChanged();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Recomputes tileSize and destRect when the grid zoom differs from the cached zoomLevel, or on
     * first use while destRect is still empty.
     */
    private void refreshGeometry() {
        TileVisibilityPolicy checker = grid.visibilityChecker;
        if (zoomLevel != checker.zoom || destRect.isEmpty()) {
            zoomLevel = checker.zoom;
            tileSize = computeScale();
            updateRect(tileSize, destRect);
        }
    }
}
