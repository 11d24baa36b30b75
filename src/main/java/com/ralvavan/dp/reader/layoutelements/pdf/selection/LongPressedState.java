/*
 * Follows a successful long press on a word. When the finger lifts, a selection that passes the
 * owner's validators is reported as updated and then finished, and the owner moves to SELECTED;
 * otherwise it returns to WAITING. Scrolls, long presses and page events are ignored.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionStateType;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.StateHandler;

class LongPressedState extends StateHandler {

	final SelectionGestureHandler owner;

	LongPressedState(SelectionGestureHandler owner) {
		owner.super();
		this.owner = owner;
	}

	@Override
	public boolean onTouch(MotionEvent e) {
		boolean touch = true;
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (owner.isValidSelection(owner.currentSelection)) {
				owner.listener.onSelectionUpdated(owner.currentSelection);
				owner.listener.onSelectionFinished(owner.currentSelection);
				owner.setState(SelectionStateType.SELECTED);
			} else {
				owner.setState(SelectionStateType.WAITING);
			}
		} else {
			// Non-lift events are reported unhandled, so the owner's result then depends only on
			// its gesture detector.
			touch = false;
		}
		return touch;

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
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
