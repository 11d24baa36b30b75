/*
 * Contract for turning a point into a selection by word or by exact character, extended forward or
 * backward; engines are also IndexFinders and SelectionCallbacks.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

public interface SelectionEngine extends IndexFinder, SelectionCallback {

	public enum SelectionMode {
		WORD, STRICT
	}

	public static enum Direction {
		FORWARD, BACKWARD,
	}

	public abstract void setCurrentPage(SelectionInfo page);

	public abstract void addFinder(IndexFinder finder);

	public abstract SelectionRange findSelection(SelectionMode mode,
			PointF point, SelectionRange current, Direction direction);

}
