/*
 * Turns engine gestures into synthetic MotionEvents for the synopsis list, so the list can show a
 * pressed row, scroll vertically and report clicks. OnDown sends ACTION_DOWN, vertical scrolls
 * send ACTION_MOVE, and horizontal scroll or pinch sends ACTION_CANCEL and releases the gesture.
 * TouchUp sends ACTION_UP whenever a press is open. Every synthetic event reuses the downTime of
 * the last down.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener.GestureDirection;
import com.ralvavan.dp.reader.engine.GestureListener.GestureResult;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;

/**
 * SynopsisEventWell LESynopsis event well class
 *
 */
public class SynopsisEventWell extends EventWellListener<LESynopsis>
{

    /**
     * Time of the last synthetic down, reused as the downTime of every later event so the list
     * sees a single gesture.
     */
    private long downTime = 0L;

    /**
     * Element position on screen, refreshed on each caught gesture and used by sendTouch to turn
     * screen points into view-local ones.
     */
    private int[] location = new int[2];

    /**
     * Creates the EventWell for the synopsis
     * @param synopsis
     */
    public SynopsisEventWell(LESynopsis synopsis)
    {
        super(synopsis);
    }

    /**
     * True between a sent DOWN and the matching UP or CANCEL; it prevents duplicate downs and
     * unmatched ups.
     */
    private boolean pressed = false;

    @Override
    public boolean handleGesture(GestureType gestureType, GestureDirection direction, Point point)
    {
        boolean 							catchEvent = super.handleGesture(gestureType, direction, point);
        /* ensure the touch up is always send */
        if (gestureType == GestureType.TouchUp)
        {
            // Checked before catchEvent, so the list gets its UP even when the base listener
            // declines the touch-up.
            if (pressed)
            {
                this.sendTouch(MotionEvent.ACTION_UP, (float) point.x, (float) point.y);
                this.pressed = false;
            }
        }

        if (catchEvent)
        {
            this.layoutElement.getLocationOnScreen(location);
            if ((gestureType == GestureType.OnDown) && !pressed)
            {
                this.downTime = SystemClock.uptimeMillis();
                this.sendTouch(MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y);
                this.pressed = true;
            }
            else if ((gestureType == GestureType.ScrollVertical) || (gestureType == GestureType.SingleTapUpConfirmed))
            {
                // keep the event caught
            }
            else if ((gestureType == GestureType.ScrollHorizontal) || (gestureType == GestureType.Scale))
            {
                // cancel pressed
                this.sendTouch(MotionEvent.ACTION_CANCEL, (float) point.x, (float) point.y);
                this.pressed = false;
                // Left uncaught after cancelling the press, so the horizontal scroll or pinch can
                // go to another listener.
                catchEvent = false;
            }
            else
                catchEvent = false;
        }
        return catchEvent;
    }

    @Override
    public boolean acceptsGesture(GestureType gestureType, GestureDirection direction)
    {
        // Refuses every gesture.
        return false;
    }

    @Override
    public GestureResult scrollVertical(MotionEvent e, float distance)
    {
        // Handled only when the list consumes the move.
        return this.sendTouch(MotionEvent.ACTION_MOVE, e.getX(), e.getY()) ? GestureResult.Handled : GestureResult.NotHandled;
    }

    private boolean sendTouch(int action, float x, float y)
    {
        // Example: point (300, 500), element at (100, 200) with no scroll gives a local point of
        // (200, 300).
        float xValue = x - this.location[0] + this.layoutElement.getScrollX();
        float yValue = y - this.location[1] + this.layoutElement.getScrollY();
        MotionEvent evt = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xValue, yValue, 0);

        boolean res = this.layoutElement.simulateTouch(evt);
        // The event came from MotionEvent.obtain's pool, so it is recycled once the list has
        // processed it.
        evt.recycle();
        return res;
    }
}
