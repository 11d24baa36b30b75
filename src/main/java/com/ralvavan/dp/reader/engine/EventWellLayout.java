package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.Constants;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The view at the root of a screen's gestures: it takes every touch over it and gives the
 * gestures to the event wells of the layout elements under them, through its dispatcher. A
 * screen has one, found by its context.
 */
public abstract class EventWellLayout extends FrameLayout implements GestureDispatcher.Host {

    private static final Map<Context, EventWellLayout> INSTANCES = new WeakHashMap<Context, EventWellLayout>();

    protected final GestureDispatcher dispatcher;

    public EventWellLayout(Context context) {
        super(context);
        dispatcher = new GestureDispatcher(context, this);
        INSTANCES.put(context, this);
    }

    /**
     * @return the gesture root of the screen of that context, or null
     */
    public static EventWellLayout getInstance(Context context) {
        return INSTANCES.get(context);
    }

    /**
     * Forgets the gesture in progress; the next touch starts a new one.
     */
    public void reset() {
        dispatcher.reset();
    }

    /**
     * @return the gesture listener that would be offered a gesture at that screen point first
     */
    public GestureListener getEventWellListenerAt(float rawX, float rawY) {
        return dispatcher.listenerAt(new Constants.Point(rawX, rawY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dispatcher.onTouchEvent(event);
    }
}
