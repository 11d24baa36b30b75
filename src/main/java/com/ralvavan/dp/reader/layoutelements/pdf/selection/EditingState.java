/*
 * Handles the editing state of SelectionGestureHandler, where only a finger lift is acted on. The
 * lift validates the owner's current selection. A valid selection is reported finished and the
 * owner moves to SELECTED; otherwise it falls back to WAITING. A page event that carries a touch
 * is replayed through the same touch path.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionStateType;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.StateHandler;

class EditingState extends StateHandler {

	final SelectionGestureHandler owner;

	EditingState(SelectionGestureHandler owner) {
		owner.super();
		this.owner = owner;
	}

	@Override
	public boolean onTouch(MotionEvent e) {
		boolean found = true;
		
		if(MotionEvent.ACTION_UP == e.getAction())
		{
			// With no previous range, the unchanged-text and index rules accept, so only the null
			// and blank rules can reject here.
			if(owner.validate(null, owner.currentSelection))
			{
				owner.listener.onSelectionFinished(owner.currentSelection);
				owner.setState(SelectionStateType.SELECTED);
			}
			else
			{
				owner.setState(SelectionStateType.WAITING);
				// Returning false lets the owner report the event unhandled unless its gesture
				// detector consumed it.
				found = false;
			}
		}
		else
		{
			found = false;
		}
		return found;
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
		// A page change carries no touch, so it has no effect in this state.
		onPageTouched(page, null);
		
	}

	@Override
	public void onPageTouched(SelectionInfo page, MotionEvent touch) {
		if(touch != null)
		{
			onTouch(touch);	
		}
		
	}

}
