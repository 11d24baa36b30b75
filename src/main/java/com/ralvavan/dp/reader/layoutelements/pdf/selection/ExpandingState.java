/*
 * Grows an existing selection while the finger drags. Each scroll that moves beyond the owner's
 * expand slop since the last processed point runs a strict lookup on a copy of the current range.
 * A copy that passes validation is merged with the current selection, and listeners are told of
 * the update. Lifting the finger always finishes the selection and moves the owner to SELECTED.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEngine.SelectionMode;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionStateType;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SlopThreshold;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.StateHandler;

class ExpandingState extends StateHandler {

	final SelectionGestureHandler owner;

	ExpandingState(SelectionGestureHandler owner) {
		owner.super();
		this.owner = owner;
	}

	@Override
	public boolean onTouch(MotionEvent e) {
		// Every touch event is reported as handled in this state.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			owner.listener.onSelectionFinished(owner.currentSelection);
			owner.setState(SelectionStateType.SELECTED);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// A null lastScrollPoint counts as exceeding the slop, so the first scroll here is always
		// processed. With the 5 by 5 slop, a move from (100,100) to (104,103) is skipped, while
		// one to (106,100) is processed.
		if (SlopThreshold.exceedsSlop(e2, owner.lastScrollPoint, owner.expandSlop)) {

			owner.lastScrollPoint = new PointF(e2.getX(), e2.getY());
			
			// The engine edits this new TextRange, built from getLength, getPage and the text, not
			// owner.currentSelection itself.
			TextRange selection = new TextRange(owner.currentSelection.getLength(), owner.currentSelection.getPage(), owner.currentSelection.getText());
			owner.selectionEngine.findSelection(SelectionMode.STRICT, new PointF(e2.getX(), e2.getY()), selection, owner.direction);
			if(owner.isValidSelection(selection))
			{
				selection.merge(owner.currentSelection);
				// Listeners are handed owner.currentSelection, not the copy.
				owner.listener.onSelectionUpdated(owner.currentSelection);	
			}
			
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public void onPageChanged(SelectionInfo page) {
		onPageTouched(page, null);

	}

	@Override
	public void onPageTouched(SelectionInfo page, MotionEvent touch) {

	}

}
