/*
 * Active after a selection is finished. Touches and scrolls are not consumed. A long press, or a
 * page touch replayed as one, selects the word under the finger afresh, reports it as updated and
 * moves the owner to LONGPRESSED. If the lookup fails, the selection and the state stay as they
 * were.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionStateType;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.StateHandler;

class SelectedState extends StateHandler {

	final SelectionGestureHandler owner;

	SelectedState(SelectionGestureHandler owner) {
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
			onLongPress(touch);	
		}
		
	}

}
