package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A gallery that takes no touch of its own: it is scrolled and tapped only by the touches given to
 * simulateTouchEvent, made from the reader's gestures.
 */
public class GalleryAbsSpinnerNoInteraction extends GalleryAbsSpinner {

    private boolean simulating;

    public GalleryAbsSpinnerNoInteraction(Context context) {
        super(context);
    }

    public boolean simulateTouchEvent(MotionEvent event) {
        simulating = true;
        try {
            // Dispatched through the parent class, which this class's filter in dispatchTouchEvent
            // does not block.
            return super.dispatchTouchEvent(event);
        } finally {
            // Reset in finally, so an exception cannot leave real touches let through.
            simulating = false;
        }
    }

    /** @return true while a touch given to simulateTouchEvent is handled */
    public boolean isSimulatingTouch() {
        return simulating;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Real touches are refused unless a simulated one is being dispatched.
        return simulating && super.dispatchTouchEvent(event);
    }
}
