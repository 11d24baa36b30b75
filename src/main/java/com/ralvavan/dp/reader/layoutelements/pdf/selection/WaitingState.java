/*
 * Waits for a long press, given directly or as a page touch, to select the word under it. On
 * success, listeners get the new selection and the owner moves to LONGPRESSED; on failure nothing
 * changes. Touches and scrolls are not consumed.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionStateType;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.StateHandler;

class WaitingState extends StateHandler {

	final SelectionGestureHandler owner;

	WaitingState(SelectionGestureHandler owner) {
		owner.super();
		this.owner = owner;
	}

	@Override
	public boolean onTouch(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if(owner.updateSelection(e))
		{
			owner.listener.onSelectionUpdated(owner.currentSelection);
			owner.setState(SelectionStateType.LONGPRESSED);	
		}
		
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
		if(touch != null)
		{
			// Any page touch, whatever its action, is treated as a long press here.
			onLongPress(touch);	
		}
		
	}

}
