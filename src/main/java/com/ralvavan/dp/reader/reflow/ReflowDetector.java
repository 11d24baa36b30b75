package com.ralvavan.dp.reader.reflow;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Receives the gestures made over a page's reading motions and hands them to the reader's
 * reading-motion detection.
 */
public class ReflowDetector {

    /**
     * Told of a gesture over a reading motion.
     */
    public interface ReadingMotionGestureListener {
        void onReadingMotionGesture(LayoutContainer container, ReadingMotion motion, Constants.Point screenPoint, GestureListener.GestureType type);
    }

    /**
     * One listener at most; setting another replaces it, and null removes it.
     */
    private ReadingMotionGestureListener listener;

    public void setListener(ReadingMotionGestureListener listener) {
        this.listener = listener;
    }

    public void onReadingMotionGesture(LayoutContainer container, ReadingMotion motion, Constants.Point screenPoint, GestureListener.GestureType type) {
        // Without a listener the gesture is dropped.
        if (listener != null) listener.onReadingMotionGesture(container, motion, screenPoint, type);
    }
}
