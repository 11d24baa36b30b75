/*
 * Holds gestures back until a page event arrives: every touch is consumed and scrolls are not. The
 * page event restores the state recorded last in the owner's history if that state is EDITING,
 * SELECTED or EXPANDING and a selection exists; otherwise the owner goes to WAITING. The page
 * touch is then replayed into the new state, a finger lift as a touch and any other action as a
 * long press.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionStateType;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.StateHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class LoadingContextState extends StateHandler {

	final SelectionGestureHandler owner;

	/**
	 * The states that may be resumed when leaving this one.
	 */
	List<SelectionStateType> allowedStates = new ArrayList<SelectionStateType>(Arrays.asList(SelectionStateType.EDITING, SelectionStateType.SELECTED, SelectionStateType.EXPANDING));

	LoadingContextState(SelectionGestureHandler owner) {
		owner.super();
		this.owner = owner;
	}

	@Override
	public boolean onTouch(MotionEvent e) {
		return true;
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
		// if the last state in the history is one worth restoring and a
		// selection exists, go back to it, otherwise go back to waiting
		boolean hasState = false;
		SelectionStateType lastState = SelectionStateType.IDLE;
		if(owner.stateHistory.size() != 0)
		{
			// setState appends the state being left, so the last entry is the state held before
			// this one. An empty history is treated as IDLE, which is never restored.
			lastState = owner.stateHistory.get(owner.stateHistory.size() - 1);
		}

		if (owner.currentSelection != null && allowedStates.contains(lastState)) {
			owner.setState(lastState);
			hasState = true;
		}

		if (!hasState) {
			owner.setState(SelectionStateType.WAITING);
		}

		if(touch != null)
		{
			if(touch.getAction() == MotionEvent.ACTION_UP)
			{
				// The lookup happens after setState, so the restored or WAITING handler receives
				// the replay. For example, a non-lift touch after falling back to WAITING becomes
				// a long press that tries to select the word under it.
				owner.stateHandlers.get(owner.currentState).onTouch(touch);
			}
			else
			{
				owner.stateHandlers.get(owner.currentState).onLongPress(touch);
			}
			
		}
	}

}
