/*
 * Turns a screen point into a text selection on a SelectionDocument. findSelection asks the chain
 * of IndexFinders for a character index, then builds or extends a SelectionRange by word or by
 * single index, depending on mode and direction. It then runs every SelectionCallback adjuster on
 * the range and rereads its text from the document. The constructor puts one default entry in each
 * list, and addFinder appends after it, so an added finder is consulted only when every earlier
 * one returns a negative index.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class DefaultSelectionEngine implements SelectionEngine {

	private SelectionDocument document;
	private SelectionInfo currentPage;
	
	/**
	 * Adjusters run in insertion order on each range findSelection produces; only the default one
	 * is added here.
	 */
	private List<SelectionCallback> adjusters;
	private List<IndexFinder> finders;
	public DefaultSelectionEngine(SelectionDocument selectionDocument,
			SelectionInfo page) {
		this.document = selectionDocument;
		this.currentPage = page;
		initHandlers();
	}

	private void initHandlers() {
		
		adjusters = new ArrayList<SelectionCallback>();
		adjusters.add(new SelectionCallback() {
			
			@Override
			public void onSelect(SelectionMode mode, SelectionRange selection,
					Direction direction, SelectionDocument doc) {
				
				// The default adjuster leaves a null range alone; otherwise it moves one edge,
				// chosen by direction, to a value read back from the same range.
				if(selection != null)
				{
					if(direction == Direction.FORWARD && selection.getPage() < selection.getLength())
					{
						selection.setEnd(selection.getLength());
					}
					if(direction == Direction.BACKWARD && selection.getLength() > selection.getPage())
					{
						selection.setStart(selection.getPage());
					}
					
					
				}
			}
		});
		
		finders = new ArrayList<IndexFinder>();
		finders.add(new IndexFinder() {

			@Override
			public int findIndex(SelectionRange current, PointF point,
					Direction direction, SelectionDocument doc) {
				// The default finder ignores the current range and direction and returns whatever
				// index the document reports for the point.
				return doc.charIndexAt(new PointF(point.x, point.y));
			}
		});
		
	}

	@Override
	public void setCurrentPage(SelectionInfo page) {
		this.currentPage = page;
	}

	@Override
	public void addFinder(IndexFinder finder) {
		finders.add(finder);
	}

	@Override
	public SelectionRange findSelection(SelectionMode mode, PointF point,
			SelectionRange current, Direction direction) {

		// A negative index means no finder matched; the passed range, possibly null, is then
		// returned unchanged.
		int index = findIndex(current, point, direction, document);
		if (index >= 0) {

			if (mode == SelectionMode.WORD) {
				
				if (current == null) {
					current = document.wordSelectionAt(index);
				} else {
					// In word mode an existing range keeps one edge and takes the other from the
					// word found at the index, chosen by direction.
					SelectionRange rng = document.wordSelectionAt(index);
					if (direction == Direction.FORWARD) {
						current.setEnd(rng.getPage());
					}
					else
					{
						current.setStart(rng.getLength());
					}
					
				}
			
			} else {
				if (current == null) {
					// In strict mode with no range yet, a range starting and ending at the index
					// is created, with text read from the document at that index with a length of
					// 1.
					current = new TextRange(index, index, document.textBetween(index, 1));
				} else if (direction == Direction.FORWARD) {
					current.setEnd(index);
				} else {
					current.setStart(index);
				}
			}

			// current can still be null here when wordSelectionAt returned null for a first word.
			if (current != null) {
				
				// Adjusters run before the text is reread, so the stored text reflects any edge
				// they moved.
				onSelect(mode, current, direction, document);
				current.setText(document.textBetween(current.getLength(), current.getIndex()));
			}

		}

		return current;
	}

	@Override
	public void onSelect(SelectionMode mode, SelectionRange selection,
			Direction direction, SelectionDocument doc) {
		
		for (SelectionCallback callback : adjusters) {
			callback.onSelect(mode, selection, direction, doc);
		}
	}

	@Override
	public int findIndex(SelectionRange current, PointF point,
			Direction direction, SelectionDocument doc) {
		// Finders are tried in list order and the first non-negative index wins; -1 comes back
		// when every finder fails or the list is empty.
		int index = -1;
		for (IndexFinder finder : finders) {
			index = finder.findIndex(current, point, direction, doc);
			if(index >= 0)
			{
				return index;
			}
		}
		return -1;
	}

}
