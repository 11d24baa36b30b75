/*
 * Renders one tile's bitmap on a background executor and reports the result back to the tile.
 * renderTile opens the grid's file through the PdfDocumentWrapper singleton, which does nothing
 * when that file is already open, and draws the scaled page region into the tile's own bitmap.
 * postExecute then clears the tile's renderTask and shows the tile on success or hides it on
 * failure.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.ralvavan.utils.os.Task;

public class TileRenderTask extends Task<Tile, Bitmap> {

    @Override
    public Bitmap doInBackground() {
        return renderTile();
    }

    @Override
    public void postExecute(Bitmap result) {
        onTileRendered(result);
    }

    /**
     * On success, lastUpdate is set from the thread CPU-time clock, not the wall clock. A null
     * result with no tile changes nothing.
     */
    public void onTileRendered(Bitmap result) {
        if (result != null) {
            _data.renderTask = null;
            _data.lastUpdate = SystemClock.currentThreadTimeMillis();
            _data.setVisible(true);
        } else if (_data != null) {
            _data.renderTask = null;
            _data.setVisible(false);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    public TileRenderTask(Tile data) {
        super(data);
    }

    /**
     * Returns null without rendering when the task is cancelled, when there is no tile, or when
     * the tile is already marked ready, and it checks cancellation again before each costly step.
     * The render origin is the negated bounds offset minus the scaled viewport offset: bounds.left
     * 512, scale 2 and viewport.left 100 give startX -712. Any exception or OutOfMemoryError
     * yields null.
     */
    public Bitmap renderTile() {
        Bitmap result = null;
        if (isCancelled() || _data == null || _data.ready) {
            return null;
        }
        try {
            int width = (int) _data.bounds.width();
            int height = (int) _data.bounds.height();

            if (!isCancelled() && _data.bounds.width() > 0 && _data.bounds.height() > 0) {
                TileVisibilityPolicy checker = _data.grid.visibilityChecker;
                int startX = (int) (-_data.bounds.left - _data.scale * checker.getViewport().left);
                int startY = (int) (-_data.bounds.top - _data.scale * checker.getViewport().top);

                if (!isCancelled() && (width > 0 && height > 0 && checker.pageIndex > -1)
                        && _data.bitmap != null) {
                    PdfDocumentWrapper.getInstance().open(checker.filePath);
                    if (!isCancelled()) {
                        result = PdfDocumentWrapper.getInstance().renderPageScaled(
                                _data.bitmap,
                                checker.pageIndex,
                                startX,
                                startY,
                                width, height, _data.scale,
                                _data.scale, 255);
                    }

                }
            }
        } catch (OutOfMemoryError e) {
            result = null;
            e.printStackTrace();
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
        }
        return result;
    }



}
