/*
 * Drives text selection from touch input as a state machine. onTouch passes each event first to
 * the handler of the current SelectionStateType, then to a GestureDetector whose callbacks are
 * forwarded to the same handler. The handlers share this object's package-private fields (current
 * selection, direction, slop, last scroll point, state history) and call setState, updateSelection
 * and validate on it. The SelectionListener hears of state changes, updates and finished
 * selections. Validators run in order, and the first rule that fails rejects the selection.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEngine.Direction;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEngine.SelectionMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectionGestureHandler implements GestureDetector.OnGestureListener, View.OnTouchListener, PageEventListener {

	public enum SelectionStateType {
		WAITING, LONGPRESSED, SELECTED, EXPANDING, LOADING_CONTEXT, IDLE, EDITING
	}

	/**
	 * Per-axis movement threshold; a move counts only when it is strictly greater than the slop on
	 * at least one axis.
	 */
	public static class SlopThreshold {
		private int slopX = 0;
		private int slopY = 0;
		
		public SlopThreshold(int x, int y)
		{
			this.slopX = x;
			this.slopY = y;
		}
		public int getSlopX() {
			return slopX;
		}
		public int getSlopY() {
			return slopY;
		}
		/**
		 * Checks each direction, if either direction exceeds the threshold, true is returned early
		 */
		public static boolean exceedsSlop(MotionEvent before, PointF after, SlopThreshold slop)
		{
			// A missing reference point counts as exceeding, so a first movement is never
			// filtered.
			if (after == null)
				return true;
			return exceedsSlop(new PointF(before.getX(), before.getY()), after, slop);
		}
		
		/**
		 * Checks each direction, if either direction exceeds the threshold, true is returned early
		 */
		public static boolean exceedsSlop(PointF before, PointF after, SlopThreshold slop)
		{
			if (after == null)
				return true;
			// For example, with a 10 by 10 slop, a move from (0,0) to (10,3) does not exceed it,
			// while a move to (11,0) does.
			return (Math.abs(before.x - after.x) > slop.getSlopX() || Math.abs(before.y - after.y) > slop.getSlopY());
		}
	}


	SelectionEngine selectionEngine;
	private GestureDetector gestureDetector;
	private Handler mainHandler;
	private Runnable longPressRunnable;
	private MotionEvent lastEvent;
	private SelectionRange foundSelection;
	/**
	 * The selection shared with every state handler; updateSelection and setSelection replace it
	 * and reset clears it.
	 */
	SelectionRange currentSelection;
	private SlopThreshold tapSlop;

	SlopThreshold expandSlop;

	SelectionEngine.Direction direction;
	/**
	 * Each entry is a state that was left, appended by setState, so the last entry is the state
	 * before the current one.
	 */
	List<SelectionStateType> stateHistory;
	
	/**
	 * Inner class, so each handler needs an enclosing instance; the state constructors supply it
	 * with owner.super().
	 */
	public abstract class StateHandler implements PageEventListener {
		public abstract void onShowPress(MotionEvent e);
		public abstract boolean onTouch(MotionEvent e);
		public abstract void onLongPress(MotionEvent e);
		public abstract boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
	}

	
	
	SelectionStateType currentState;
	PointF lastScrollPoint;

	/**
	 * initStates puts a handler in for every enum value, so a lookup by a set currentState finds
	 * one.
	 */
	Map<SelectionStateType, StateHandler> stateHandlers;

	SelectionListener listener;

	private List<SelectionRule> validators;

	public SelectionGestureHandler(Context context, SelectionEngine engine, SelectionListener listener) {
		super();
		this.gestureDetector = new GestureDetector(context, this);
		this.selectionEngine = engine;
		this.listener = listener;
		// The detector's built-in long press is off; longPressRunnable calls onLongPress with
		// lastEvent instead.
		gestureDetector.setIsLongpressEnabled(false);
		mainHandler = new Handler(Looper.getMainLooper());
		longPressRunnable = new Runnable() {
			@Override
			public void run() {
				onLongPress(lastEvent);
			}
		};
		
		stateHistory = new ArrayList<SelectionStateType>();
		tapSlop = new SlopThreshold(10, 10);
		expandSlop = new SlopThreshold(5, 5);
		// Handlers must exist before the first state is set. The listener must already be
		// assigned, because setState calls it. This first setState also records the initial null
		// state in the history.
		initStates();
		setState(SelectionStateType.IDLE);
		direction = Direction.FORWARD;
		validators = new ArrayList<SelectionRule>();
		initValidators();
	}

	private void initStates() {
		stateHandlers = new HashMap<SelectionGestureHandler.SelectionStateType, StateHandler>();

		stateHandlers.put(SelectionStateType.WAITING, new WaitingState(this));
		stateHandlers.put(SelectionStateType.LONGPRESSED, new LongPressedState(this));
		stateHandlers.put(SelectionStateType.SELECTED, new SelectedState(this));
		stateHandlers.put(SelectionStateType.EXPANDING, new ExpandingState(this));
		stateHandlers.put(SelectionStateType.LOADING_CONTEXT, new LoadingContextState(this));
		stateHandlers.put(SelectionStateType.IDLE, new IdleState(this));
		stateHandlers.put(SelectionStateType.EDITING, new EditingState(this));
	}
	/**
	 * Word-mode lookup with no existing range, so each call starts a fresh word selection at the
	 * event point. On failure currentSelection keeps its old value; on success it becomes
	 * merge(null) of the found range.
	 */
	boolean updateSelection(MotionEvent e1) {
		boolean found = false;
		
		foundSelection = selectionEngine.findSelection(SelectionMode.WORD, new PointF(e1.getX(),
				e1.getY()), null, direction);
		if (foundSelection == null) {
			found = false;
			Log.e("jordan", "the selection was null");
		} else {
			Log.e("jordan", "the selection is " + foundSelection.getText());
			found = true;
			currentSelection = foundSelection.merge(null);
		}
		
		return found;
	}
	
	private void initValidators(){
		addValidator(new SelectionRule() {
			
			@Override
			public boolean accept(SelectionRange previous, SelectionRange current,
					Direction forward, SelectionStateType state) {
				// validate stops at the first failure, so the later rules only ever see a non-null
				// current range.
				return current != null;
			}

			@Override
			public String getName() {
				return "The selection can't be null";
			}
		});
		
		addValidator(new SelectionRule() {
			
			@Override
			public boolean accept(SelectionRange previous, SelectionRange current,
					Direction forward, SelectionStateType state) {
				boolean result = false;
				// Accepts text with at least one non-whitespace character; for example, " a "
				// passes, while "   " and an empty string fail.
				if(current.getText() != null && current.getText().length() != 0)
				{
					for(int i = 0; i < current.getText().length(); i++){
						if(!Character.isWhitespace(current.getText().charAt(i))){
							result = true;
							break;
						}
						
					}
				}
				return result;
			}

			@Override
			public String getName() {
				return "The selection can't be blank";
			}
		});
		
		addValidator(new SelectionRule() {
			
			@Override
			public boolean accept(SelectionRange previous, SelectionRange current,
					Direction forward, SelectionStateType state) {
				// Rejects only when a previous range has text equal to the new text;
				// isValidSelection passes no previous range, so the rule then accepts.
				return previous == null || previous.getText() == null || !previous.getText().equals(current.getText());
			}

			@Override
			public String getName() {
				return "The selection didn't change";
			}
		});
		
		addValidator(new SelectionRule() {
			
			@Override
			public boolean accept(SelectionRange previous, SelectionRange current,
					Direction forward, SelectionStateType state) {
				boolean result = true;
				if(previous != null)
				{
				// The direction field read here is the same value validate passes in as forward.
				// Forward, getLength must match the previous range; backward, getPage must.
				if(direction == Direction.FORWARD) {
					result = current.getLength() == previous.getLength();
				}
				else
				{
					result = current.getPage() == previous.getPage();
				}
				}
				return result;
			}

			@Override
			public String getName() {
				return "The selection indexes are not valid";
			}
		});
	}
	
	public void addValidator(SelectionRule validator)
	{
		validators.add(validator);
	}
	
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		stateHandlers.get(currentState).onShowPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return stateHandlers.get(currentState).onScroll(e1, e2, distanceX, distanceY);
	}
	
	

	final boolean isValidSelection(SelectionRange selection) {
		return validate(null, selection);
		
	}

	boolean validate(SelectionRange previous, SelectionRange selection) {
		
		boolean result = true;
		for (SelectionRule rule : validators) {
			// Rules run in insertion order, so rules added through addValidator run only after the
			// four built-in ones accept.
			if (!rule.accept(previous, selection, direction, currentState)) {
				Log.e("jordan", "Invalid selection : " + rule.getName());
				result = false;
				break;
			}
		}
		return result;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		stateHandlers.get(currentState).onLongPress(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The state handler sees the event before the detector, so a state change on a lift
		// decides which handler gets the detector's callbacks for that same event.
		boolean found = stateHandlers.get(currentState).onTouch(event);
		
		boolean handled = gestureDetector.onTouchEvent(event);
		
		// The event counts as consumed when either the state handler or the detector handled it.
		return handled || found;
	}

	public SelectionStateType getState() {
		return currentState;
	}
	
	public void setState(SelectionStateType nextState)
	{
		
		// Setting the same state again does nothing, so neither the listener nor the history sees
		// repeats.
		if(nextState != currentState)
		{
			// The listener runs before the switch, so during the callback getState still returns
			// the old state and the history lacks it.
			listener.onStateChanged(stateHistory, nextState);
			stateHistory.add(currentState);
			currentState = nextState;
		}
	
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public SelectionRange getSelection() {
		return currentSelection;
	}

	public void reset() {
		// The state goes to IDLE first, so the listener is notified while the old selection is
		// still set.
		setState(SelectionStateType.IDLE);
		currentSelection = null;
		lastEvent = null;
		lastScrollPoint = null;
	}

	@Override
	public void onPageChanged(SelectionInfo page) {
		onPageTouched(page, null);
	}

	public void setSelection(SelectionRange current) {
		currentSelection = current;
	}

	@Override
	public void onPageTouched(SelectionInfo event, MotionEvent touch) {
		// Page events reach only the current state's handler; several handlers replay the touch as
		// a tap or long press.
		stateHandlers.get(currentState).onPageTouched(event, touch);
		
	}

}
