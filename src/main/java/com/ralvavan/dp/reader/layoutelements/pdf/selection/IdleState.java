/*
 * Inert state of SelectionGestureHandler, entered at construction and on reset. It consumes no
 * touch or scroll and ignores long presses and page events. None of its methods call setState, so
 * it never leaves this state by itself.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.StateHandler;

class IdleState extends StateHandler {

	final SelectionGestureHandler owner;

	IdleState(SelectionGestureHandler owner) {
		owner.super();
		this.owner = owner;
	}

	@Override
	public boolean onTouch(MotionEvent e) {
		
		return false;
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
