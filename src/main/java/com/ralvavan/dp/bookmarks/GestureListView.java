/*
 * A ListView that sends its touch events to a GestureDetector first. A single tap or a mostly
 * horizontal fling is mapped to the row under the finger and reported to the listener with the
 * row's view, its item and its position. When the gesture is consumed, the list does not also
 * handle that event.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that reports a tap on a row, and a horizontal swipe of a row.
 */
public class GestureListView extends ListView {

    public enum SwipeDirection {
        LEFT, RIGHT
    }

    /**
     * Told of a tap or a swipe on a row: its view, its item and its position.
     */
    public interface OnItemSimpleGestureListener {
        void onSingleTap(Object item, Object itemObject, int position);

        void onSwipped(Object senderView, Object itemObject, int position, SwipeDirection direction);
    }

    private OnItemSimpleGestureListener listener;
    private final GestureDetector detector;

    public GestureListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A touch outside any row gives a negative position, and then nothing is reported.
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (listener == null || position < 0) return false;
                // getChildAt takes an index among the visible rows, so the first visible position
                // is subtracted. For example, position 12 with row 10 at the top is child 2.
                listener.onSingleTap(getChildAt(position - getFirstVisiblePosition()), getItemAtPosition(position), position);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts as a swipe only when its horizontal speed is at least twice its
                // vertical speed. For example, vx=500 and vy=300 give 500 < 600, which is not a
                // swipe.
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY) * 2) return false;
                int position = pointToPosition((int) e1.getX(), (int) e1.getY());
                if (listener == null || position < 0) return false;
                // The row is taken from where the fling began, and the sign of the horizontal
                // speed picks RIGHT or LEFT.
                listener.onSwipped(getChildAt(position - getFirstVisiblePosition()), getItemAtPosition(position), position,
                        velocityX > 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT);
                return true;
            }
        });
    }

    public void setOnItemSimpleGestureListener(OnItemSimpleGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures the detector does not consume fall through to normal list scrolling.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
