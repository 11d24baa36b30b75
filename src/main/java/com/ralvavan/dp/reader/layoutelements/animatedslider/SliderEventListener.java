/*
 * Turns gestures from the reader engine into synthetic touch events for the slider's list, so the
 * list scrolls and gets clicks as if touched directly. A press opens one touch sequence
 * (touchActive, downTime), and TouchUp, a horizontal scroll or a scale closes it, restarting
 * auto-scroll where the gesture is not kept. Horizontal scroll and scale are reported as not
 * handled.
 */
package com.ralvavan.dp.reader.layoutelements.animatedslider;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.GestureListener.GestureResult;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Description du listener associé au carrousel
 */
public class SliderEventListener extends EventWellListener<LEAnimatedSlider>
{
	/**
	 * Screen position of the slider, refreshed on each gesture super accepts, then used by
	 * postTouchEvent to make coordinates local.
	 */
	private int[] location;
	/**
	 * Every event of one sequence must carry the same down time, so it is set only on OnDown.
	 */
	private long downTime;
	private boolean touchActive;

	public SliderEventListener(LEAnimatedSlider layoutSlide)
	{
		super(layoutSlide);

		location = new int[2];
		downTime = 0;
		touchActive = false;
	}

	@Override
	public boolean handleGestureAt(GestureListener.GestureType type, GestureListener.GestureDirection direction,
					 Constants.Point coord)
	{
		boolean result = super.handleGestureAt(type, direction, coord);

		// Annule tout
		if (type == GestureType.TouchUp &&
				touchActive)
		{
			// The release is sent even when super declines the gesture, so the list never keeps a
			// press open.
			postTouchEvent(MotionEvent.ACTION_UP, (float) coord.x, (float) coord.y);
			touchActive = false;

			if (!result)
			{
				layoutElement.restartAutoScroll();
			}
		}

		if (result)
		{
			layoutElement.getLocationOnScreen(location);

			if (type == GestureType.OnDown &&
					!touchActive)
			{
				downTime = SystemClock.uptimeMillis();

				postTouchEvent(MotionEvent.ACTION_DOWN, (float) coord.x, (float) coord.y);
				touchActive = true;
			}
			else if (type == GestureType.ScrollVertical ||
					type == GestureType.SingleTapUpConfirmed ||
					type == GestureType.SingleTapUp)
			{
				// Le geste reste considéré comme traité
			}
			else if (type == GestureType.ScrollHorizontal ||
					type == GestureType.Scale)
			{
				// Annule tout
				postTouchEvent(MotionEvent.ACTION_CANCEL, (float) coord.x, (float) coord.y);
				touchActive = false;

				layoutElement.restartAutoScroll();
				// Cancelling the list's touch first means it drops its press before the gesture is
				// handed back.
				result = false;
			}
			else
			{
				result = false;
			}
		}

		return result;
	}

	@Override
	public boolean handleGesture(GestureListener.GestureType type, GestureListener.GestureDirection direction)
	{
		return false;
	}

	@Override
	public GestureResult handleMove(MotionEvent ev, float pct)
	{
		// Moves are forwarded whatever touchActive says.
		return (postTouchEvent(MotionEvent.ACTION_MOVE, ev.getX(), ev.getY())) ? GestureResult.Handled : GestureResult.NotHandled;
	}

	/**
	 * Poste l'événement au carrousel
	 * @param action
	 * @param fromX
	 * @param fromY
	 */
	private boolean postTouchEvent(int action, float fromX, float fromY)
	{

		// Example: slider at screen (100, 200), no scroll, touch at (150, 260) gives (50, 60).
		float toX = fromX - location[0] + layoutElement.getScrollX();
		float toY = fromY - location[1] + layoutElement.getScrollY();

		MotionEvent event = MotionEvent.obtain(
				downTime,
				SystemClock.uptimeMillis(),
				action,
				toX,
				toY,
				0
		);

		boolean result = layoutElement.dispatchTouch(event);
		// The event is recycled right after dispatch.
		event.recycle();

		return result;
	}
}
