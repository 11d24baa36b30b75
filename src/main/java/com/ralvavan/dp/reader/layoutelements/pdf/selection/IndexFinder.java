/*
 * Maps a point to a character index in a SelectionDocument; DefaultSelectionEngine treats a
 * negative return as no match.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEngine.Direction;

public interface IndexFinder {
public int findIndex(SelectionRange current, PointF point, Direction direction, SelectionDocument doc);

}
