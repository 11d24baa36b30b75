/*
 * Gives selection access to a page's text. It maps points to character indexes and page
 * coordinates, returns word ranges, text and rectangles for a range, and pushes and pops
 * SelectionInfo pages. DefaultSelectionEngine relies on charIndexAt, wordSelectionAt and
 * textBetween.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionTypes.WordBounds;

public interface SelectionDocument {

	
	public int charIndexAt(PointF pt);
	public RectF mapRect(RectF bounds);
	public SelectionInfo pushPage(SelectionInfo selectionInfo);
	public SelectionRange wordSelectionAt(int index);
	
	public SelectionRange selectionBetween(PointF start, PointF end);
	public String textBetween(int start, int length);
	
	public void shareSelection(Context context, SelectionRange selection);
	public RectF[] rectsForSelection(SelectionRange selection);
	public WordBounds[] wordsInRect(Rect rect);
	
	public int wordStartOffset(int current);
	public PointF toPageCoords(PointF loc);
	public boolean isSamePage(SelectionInfo related);
	public int wordEndOffset(int offset);
	public RectF boundsOfChar(int index);
	public SelectionInfo popPage();
	
}
