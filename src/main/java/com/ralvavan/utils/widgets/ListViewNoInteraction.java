package com.ralvavan.utils.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that takes no touch of its own: it is scrolled and tapped only by the touches given to
 * simulateTouchEvent, made from the reader's gestures.
 */
public class ListViewNoInteraction extends ListView {

    private boolean simulating;

    public ListViewNoInteraction(Context context) {
        super(context);
    }

    public boolean simulateTouchEvent(MotionEvent event) {
        simulating = true;
        try {
            return super.dispatchTouchEvent(event);
        } finally {
            // Reset in finally, so an exception cannot leave the list taking real touches.
            simulating = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Real touches are refused while no simulated touch is being dispatched.
        return simulating && super.dispatchTouchEvent(event);
    }
}
