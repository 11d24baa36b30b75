package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.ralvavan.utils.os.Task;

/**
 * Renders one tile's region into the tile's own bitmap on the shared executor, then marks the tile
 * visible, or hidden when rendering fails.
 */
public class TileRenderTask extends Task {

    @Override
    public Object doInBackground() {
        return renderTile();
    }

    @Override
    public void postExecute(Object result) {
        onTileRendered((Bitmap) result);
    }

    public void onTileRendered(Bitmap result) {
        if (result != null) {
            ((Tile) _data).renderTask = null;
            ((Tile) _data).lastUpdate = SystemClock.currentThreadTimeMillis();
            ((Tile) _data).setVisible(true);
        } else if (_data != null) {
            ((Tile) _data).renderTask = null;
            ((Tile) _data).setVisible(false);
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
    }

    public TileRenderTask(Tile data) {
        super(data);
    }

    public Bitmap renderTile() {
        Bitmap result = null;
        // Returns null without rendering if the task was cancelled, has no tile, or the tile is
        // marked ready.
        if (isCancelled() || _data == null || ((Tile) _data).ready) {
            return null;
        }
        try {
            int width = (int) ((Tile) _data).bounds.width();
            int height = (int) ((Tile) _data).bounds.height();

            if (!isCancelled() && !isCancelled() && ((Tile) _data).bounds.width() > 0 && ((Tile) _data).bounds.height() > 0 && !isCancelled() && result == null) {
                TileVisibilityPolicy checker = ((Tile) _data).page.visibilityChecker;
                // The render origin is shifted by the tile's offset and the scaled viewport
                // offset, so the page region for this tile lands at (0,0) in the bitmap.
                int startX = (int) (-((Tile) _data).bounds.left - ((Tile) _data).scale * checker.getViewport().left);
                int startY = (int) (-((Tile) _data).bounds.top - ((Tile) _data).scale * checker.getViewport().top);

                if (!isCancelled() && (width > 0 && height > 0 && checker.pageIndex > -1)
                        && ((Tile) _data).bitmap != null) {
                    // Opens the checker's file, which closes any other open document. This is a
                    // no-op if that file is already open.
                    PdfDocumentWrapper.getInstance().open(checker.filePath);
                    if (!isCancelled()) {
                        result = PdfDocumentWrapper.getInstance().renderPageScaled(
                                ((Tile) _data).bitmap,
                                checker.pageIndex,
                                startX,
                                startY,
                                width, height, ((Tile) _data).scale,
                                ((Tile) _data).scale, 255);
                    }

                }
            }

            if (result == null)
                result = null;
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
