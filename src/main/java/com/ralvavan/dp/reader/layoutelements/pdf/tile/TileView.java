package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.events.EventListener;

/**
 * Shows a PDF page in square tiles rendered off the UI thread at the view's current scale: only
 * the tiles on screen render. When the scale changes, a new grid renders at the new scale while
 * the old one stays drawn below it until the new tiles have faded in.
 */
public class TileView extends View {

    /**
     * Side of a tile in pixels at the grid scale. For example, a page 612 points wide at scale 2
     * is 1224 pixels, about 4.8 tiles across.
     */
    static final int TILE_SIZE = 256;

    final TileVisibilityPolicy policy = new TileVisibilityPolicy();
    private final Rect visible = new Rect();
    private volatile Constants.Size pageSize;
    private volatile float fullScale;
    private volatile float elementScale = 1;
    TileGrid grid;
    TileGrid previousGrid;

    private final EventListener<Void> tileListener = new EventListener<Void>() {
        @Override
        public void onNotify(Object sender, Void event) {
            postInvalidate();
        }
    };

    public TileView(Context context) {
        super(context);
    }

    /**
     * Sets the PDF page to show. It may run on any thread: it opens the document to read the
     * page's size and asks for a new drawing.
     */
    public void setDataSource(LEPDFDescription description) {
        String path = description.getFileSource().getAbsoluteFilePath();
        int pageIndex = description.getPageIndex();
        Constants.Size size = null;
        PdfDocumentWrapper document = PdfDocumentWrapper.getInstance();
        // The document is one shared instance holding whichever file was opened last. Opening,
        // checking and reading the size happen under its lock, so they all see the same file. If
        // the file fails to open or the page is out of range, size stays null and onDraw draws
        // nothing.
        synchronized (document) {
            if (path != null) document.open(path);
            if (path != null && document.isOpen() && path.equals(document.getFilePath()) && pageIndex >= 0 && pageIndex < document.getPageCount()) {
                size = document.getPageSize(pageIndex);
            }
        }
        // Path, page and size change together under the view's lock, so they always describe the
        // same page.
        synchronized (this) {
            policy.filePath = path;
            policy.pageIndex = pageIndex;
            pageSize = size;
        }
        postInvalidate();
    }

    /**
     * Shows the same page of another file.
     */
    public void setSourcePath(String sourcePath) {
        synchronized (this) {
            policy.filePath = sourcePath;
        }
        // The grids are read and replaced in onDraw, so they are released on the UI thread through
        // post. This method may be called from another thread.
        post(new Runnable() {
            @Override
            public void run() {
                releaseTiles();
            }
        });
    }

    /**
     * @return the bytes of the rendered tiles
     */
    public long getContentSize() {
        long size = 0;
        // The field is read once because onDraw may replace the grid while this loop runs.
        TileGrid shown = grid;
        if (shown != null) {
            for (Tile tile : shown) {
                if (tile.bitmap != null) size += tile.bitmap.getByteCount();
            }
        }
        return size;
    }

    /**
     * @param fullScale    pixels a page point, zoom included
     * @param elementScale the zoom alone
     */
    public void setCurrentScale(float fullScale, float elementScale) {
        this.fullScale = fullScale;
        this.elementScale = elementScale;
        postInvalidate();
    }

    /**
     * Gives the tiles' bitmaps back to the pool; the tiles render again when next drawn.
     */
    public void releaseTiles() {
        reset(previousGrid);
        reset(grid);
        previousGrid = null;
        grid = null;
    }

    private static void reset(TileGrid tiles) {
        if (tiles == null) return;
        for (Tile tile : tiles) tile.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Constants.Size size = pageSize;
        float scale = fullScale;
        // Nothing is drawn until a page size, a positive scale and a file are all set.
        if (size == null || scale <= 0 || policy.filePath == null) return;
        // When no part of the view is on screen, the policy gets an empty rect instead of the last
        // bounds.
        if (!getLocalVisibleRect(visible)) visible.setEmpty();
        policy.setVisibleRect(new Constants.Rect(visible.left, visible.top, visible.width(), visible.height()));
        // The zoom is split out of the full scale. For example, fullScale 3 and elementScale 1.5
        // give baseSize 2 and zoom 1.5.
        policy.baseSize = scale / elementScale;
        policy.zoom = elementScale;
        // The floats are compared exactly, so any change of scale builds a new grid.
        if (grid == null || grid.scale != scale) {
            // While the scale keeps changing (a zoom animation), the last grid shown in full stays
            // below; the grids in between are dropped.
            if (previousGrid != null && grid != null && !isShown(grid)) {
                reset(grid);
            } else {
                reset(previousGrid);
                previousGrid = grid;
            }
            grid = new TileGrid(policy, scale, (float) (size.height * scale), (float) (size.width * scale), TILE_SIZE);
            for (Tile tile : grid) {
                // Tiles render off the UI thread, so a tile that changes or becomes visible asks
                // for a new drawing.
                tile.addChangeListener(tileListener);
                tile.addVisibilityListener(tileListener);
            }
        }
        // Runs on every drawing, because the visible rect may have moved since the last one.
        grid.refresh();
        if (previousGrid != null) {
            // Once the new grid covers the screen, the old grid's bitmaps go back to the pool.
            if (isShown(grid)) {
                reset(previousGrid);
                previousGrid = null;
            } else {
                // The old grid is drawn first, so the new tiles fade in over it instead of over a
                // blank view.
                previousGrid.draw(canvas, true, 1f);
            }
        }
        grid.draw(canvas, true, 1f);
    }

    /**
     * @return true when every tile on screen is rendered and faded in
     */
    private boolean isShown(TileGrid tiles) {
        for (Tile tile : tiles) {
            // Tiles off screen do not count. An alpha of 255 means the fade-in is done.
            if (policy.isTileVisible(tile) && (!tile.isVisible() || tile.alpha < 255)) return false;
        }
        return true;
    }
}
