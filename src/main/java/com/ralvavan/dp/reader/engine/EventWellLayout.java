package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.media.MediaControllerView;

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
    private final int[] location = new int[2];
    private boolean toViews;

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
     * @param interceptor what sees the gestures before the event wells, or null
     */
    public void setGestureInterceptor(GestureDispatcher.Interceptor interceptor) {
        dispatcher.setInterceptor(interceptor);
    }

    /**
     * @return the gesture listener that would be offered a gesture at that screen point first
     */
    public GestureListener getEventWellListenerAt(float rawX, float rawY) {
        return dispatcher.listenerAt(new Constants.Point(rawX, rawY));
    }

    /**
     * Takes every touch, but a gesture that starts on a clickable view of a layout element with
     * no event well (the sound's control bar, say) or inside a shown media control bar, which goes
     * to that view, and one that the gesture interceptor leaves to the views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) toViews = isOnClickableView(event.getRawX(), event.getRawY()) || dispatcher.leavesTouchToViews(event);
        return !toViews;
    }

    private boolean isOnClickableView(float rawX, float rawY) {
        LayoutContainer container = getCurrentLayoutContainer();
        if (container == null) return false;
        for (LayoutElement<?> element : container.getLayoutElements()) {
            if (element.isShown() && hasClickableViewAt(element, rawX, rawY, element.getEventWellListener() == null)) return true;
        }
        return false;
    }

    /**
     * @param anyView false to count only the views inside a media control bar
     */
    private boolean hasClickableViewAt(View view, float rawX, float rawY, boolean anyView) {
        view.getLocationOnScreen(location);
        if (!view.isShown() || rawX < location[0] || rawY < location[1] || rawX >= location[0] + view.getWidth() || rawY >= location[1] + view.getHeight()) return false;
        if (anyView && view.isClickable()) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasClickableViewAt(((ViewGroup) view).getChildAt(i), rawX, rawY, anyView || view instanceof MediaControllerView)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dispatcher.onTouchEvent(event);
    }
}
