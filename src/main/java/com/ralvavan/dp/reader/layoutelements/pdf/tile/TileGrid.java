/*
 * Splits a width by height area into a grid of square tiles and keeps a list of the tiles that
 * report themselves visible. The constructor builds every tile, places it at its row and column,
 * and attaches a shared listener that adds a tile to visibleTiles or removes it each time its
 * visibility changes. refresh asks the visibility policy about each tile and either starts loading
 * it or resets its pending render. draw paints the tiles the policy judges visible, and the
 * iterator walks the grid row by row.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.events.EventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TileGrid implements Iterable<Tile> {

	/**
	 * Walks the grid in row-major order, with row and column pointing at the next tile to return.
	 */
	public class TileIterator implements Iterator {

		int row = 0;

		int column = 0;

		@Override
		public boolean hasNext() {
			boolean result = false;

			if (tileGrid.length > 0) {
				// When the column has run past the end of a row, moves to the start of the next
				// row before checking. For example, in a 2x4 grid, after returning tile [0][3] the
				// column is 4, so this moves to row 1, column 0.
				if (row < tileGrid.length && column >= tileGrid[row].length) {
					column = 0;
					row++;
				}
			}

			result = row < tileGrid.length && column < tileGrid[row].length;
			return result;
		}

		@Override
		public Object next() {
			return nextTile();
		}

		public Tile nextTile() {
			// Returns null rather than throwing once every tile has been returned.
			return hasNext() ? tileGrid[row][column++] : null;
		}

		@Override
		public void remove() {
		}
	}

	protected Tile[][] tileGrid;

	protected TileVisibilityPolicy visibilityChecker;

	protected float scale;

	protected float height;

	protected float width;

	protected int tileSize;

	protected List<Tile> visibleTiles = new ArrayList<Tile>();

	EventListener<Void> tileListener = new EventListener<Void>() {
		@Override
		public void onNotify(Object sender, Void event) {
			onTileStateChanged(sender, event);
		};

		// The sender is cast to Tile, so only tiles may notify this listener.
		public void onTileStateChanged(Object sender, Void event) {
			Tile tile = (Tile) sender;
			if (tile.isVisible()) {
				visibleTiles.add(tile);
			}
			else {
				visibleTiles.remove(tile);
			}
		};
	};

	@SuppressLint("NewApi")
	public TileGrid(
			TileVisibilityPolicy policy,
			float scale, float height, float width, int size) {
		this.visibilityChecker = policy;
		this.scale = scale;
		this.height = height;
		this.width = width;
		this.tileSize = size;

		// The column count comes from width and the row count from height; for example width
		// 1000, height 500, size 256 gives 2 rows of 4 columns.
		int columnCount = (int) Math.ceil(this.width / size);
		int rowCount = (int) Math.ceil(this.height / size);

		// Rows form the first index, so tiles are addressed as tileGrid[row][column].
		this.tileGrid = new Tile[rowCount][columnCount];

		for (int j = 0; j < tileGrid.length; j++) {
			for (int col = 0; col < tileGrid[j].length; col++) {
				Tile tile = createTile(col, j, size);
				tile.addVisibilityListener(tileListener);
				tileGrid[j][col] = tile;
			}
		}

	}

	/**
	 * Bounds are in unscaled grid units, and tiles on the last row or column can reach past width
	 * or height because the counts are rounded up. For example, size 256, column 2, row 1 gives
	 * left 512, top 256, right 768, bottom 512, with centre (640, 384) and a centerDistance of 746
	 * after truncation.
	 */
	private Tile createTile(int column, int row, int size) {
		Tile result = new Tile();
		result.column = column;
		result.row = row;
		result.grid = this;
		result.bounds = new RectF();
		result.bounds.left = column * size;
		result.bounds.top = row * size;
		result.bounds.right = result.bounds.left + size;
		result.bounds.bottom = result.bounds.top + size;
		result.scale = scale;
		result.size = size;
		// distance of the tile centre from the grid origin
		result.centerDistance = (int) Math.sqrt(Math.pow(result.bounds.centerX(), 2)
				+ Math.pow(result.bounds.centerY(), 2));

		return result;
	}

	public void refresh() {
		for (int j = 0; j < tileGrid.length; j++) {
			for (int i = 0; i < tileGrid[0].length; i++) {
				Tile tile = tileGrid[j][i];
				// Only a tile not yet flagged visible that the policy now judges visible starts
				// loading. Any other tile that still holds a render task is reset.
				if (!tile.visible && visibilityChecker.isTileVisible(tile)) {
					tile.startLoading();
				} else if (tile.renderTask != null) {
					tile.reset();
				}
			}
		}
	}

	public void draw(Canvas canvas, boolean forceDraw, float zoom) {
		for (int j = 0; j < tileGrid.length; j++) {
			for (int i = 0; i < tileGrid[0].length; i++) {
				Tile tile = tileGrid[j][i];
				// Asks the policy again instead of reading visibleTiles.
				if (visibilityChecker.isTileVisible(tile)) {
					tile.draw(canvas, forceDraw, zoom);
				}
			}
		}
	}

	@Override
	public Iterator<Tile> iterator() {
		return new TileIterator();
	}

}
