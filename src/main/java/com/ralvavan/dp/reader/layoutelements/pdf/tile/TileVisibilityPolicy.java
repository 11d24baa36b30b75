package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * What a tile grid shows: the PDF file and page its tiles render, the on-screen tile size
 * (baseSize * zoom / grid scale * tile size) and the part of the view that is on screen, which
 * decides the tiles that render and draw.
 */
public class TileVisibilityPolicy {

    /**
     * Every tile that started loading.
     */
    public static final Collection<Tile> loadingTiles = new ConcurrentLinkedQueue<Tile>();

    /**
     * Tiles by id.
     */
    public static final Map<Long, Tile> tilesById = new ConcurrentHashMap<Long, Tile>();

    /**
     * These fields are volatile because setDataSource may write them from any thread while onDraw
     * reads them.
     */
    volatile float baseSize = 1;
    volatile float zoom = 1;
    /**
     * -1 means no page has been set yet.
     */
    volatile int pageIndex = -1;
    volatile String filePath;

    private final RectF viewport = new RectF();
    /**
     * setVisibleRect replaces the reference instead of changing the rect, so a reader always sees
     * one whole rect.
     */
    private volatile Constants.Rect visibleRect = new Constants.Rect();

    /**
     * @return the part of the view on screen, in view pixels
     */
    public Constants.Rect getVisibleRect() {
        return visibleRect;
    }

    /**
     * Sets the part of the view on screen, found at each drawing.
     */
    public void setVisibleRect(Constants.Rect visibleRect) {
        this.visibleRect = visibleRect;
    }

    /**
     * @return the page offset (page points) of the grid's origin: the grid covers the whole page,
     *         so it is (0, 0)
     */
    public RectF getViewport() {
        // Returns the same instance on every call. Nothing here writes to it, so a caller that
        // changes it changes it for every later caller.
        return viewport;
    }

    /**
     * @return true when the tile meets the part of the view on screen
     */
    public boolean isTileVisible(Tile tile) {
        return tile.isVisibleIn(getVisibleRect());
    }
}
