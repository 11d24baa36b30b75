/*
 * Implements GestureListener for one layout element by passing each callback along a chain of
 * methods with the same arguments down to a base method, so a subclass can override any link in
 * the chain. Only the point-based path does real work: the point is tested against the shown
 * element's screen rect, and a confirmed single tap inside it runs the element's tap actions while
 * its tap count is above zero. Every other chain ends in false or GestureResult.NotHandled.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * The gesture listener of a layout element. It takes the gestures made over its shown element
 * and runs the element's injected tap actions; subclasses react to the gestures. The element
 * classes name the same operations in several ways: each name hands on to the next, down to the
 * base behaviour.
 */
public abstract class EventWellListener<T extends LayoutElement<?>> implements GestureListener {

    /**
     * Both fields start as the same element, but the getters return only layoutElement, so
     * reassigning element does not change what they return.
     */
    protected T layoutElement;
    protected T element;

    public EventWellListener(T layoutElement) {
        this.layoutElement = layoutElement;
        this.element = layoutElement;
    }

    public T getLayoutElement() {
        return layoutElement;
    }

    public T getElement() {
        return layoutElement;
    }

    @Override
    public boolean isPointInside(Constants.Point screenPoint) {
        // A hidden element never claims a point, whatever its rect.
        return layoutElement.isShown() && layoutElement.getRectInScreenPhone().contains(screenPoint);
    }

    @Override
    public boolean onGesture(GestureType type, GestureDirection direction, Constants.Point screenPoint) {
        return handleEvent(type, direction, screenPoint);
    }

    @Override
    public boolean handleEvent(GestureType type, GestureDirection direction, Constants.Point screenPoint) {
        return handleGestureAt(type, direction, screenPoint);
    }

    public boolean handleGestureAt(GestureType type, GestureDirection direction, Constants.Point screenPoint) {
        // The chain goes onGesture, handleEvent, handleGestureAt, onTouchEvent, then
        // handleGesture, which holds the base behaviour.
        return onTouchEvent(type, direction, screenPoint);
    }

    public boolean onTouchEvent(GestureType type, GestureDirection direction, Constants.Point screenPoint) {
        return handleGesture(type, direction, screenPoint);
    }

    /**
     * @return true when the gesture is over the shown element; a confirmed tap runs the tap
     *         actions given to the element, as many times as they were given for
     */
    @Override
    public boolean handleGesture(GestureType type, GestureDirection direction, Constants.Point screenPoint) {
        boolean inside = isPointInside(screenPoint);
        // Tap actions run only for SingleTapUpConfirmed inside the element, and only when the
        // count is above zero and at least one action exists.
        if (inside && type == GestureType.SingleTapUpConfirmed && layoutElement.getNumberOfTimesOnTapActionsShouldBeExecuted() > 0
                && !layoutElement.getOnTapActions().isEmpty()) {
            // decrementTapCount is called before the actions are dispatched, once for each
            // confirmed tap that passes the check above.
            layoutElement.decrementTapCount();
            layoutElement.dispatchActions(layoutElement.getOnTapActions());
        }
        // Any gesture type over the shown element returns true, not only taps.
        return inside;
    }

    @Override
    public boolean acceptsGesture(GestureType type, GestureDirection direction) {
        return onGestureStart(type, direction);
    }

    public boolean onGestureStart(GestureType type, GestureDirection direction) {
        return onGestureBegin(type, direction);
    }

    public boolean onGestureBegin(GestureType type, GestureDirection direction) {
        return interceptGesture(type, direction);
    }

    public boolean interceptGesture(GestureType type, GestureDirection direction) {
        // acceptsGesture reaches the two-argument handleGesture and then onScrollGesture, which
        // answers false.
        return onGestureUnhandled(type, direction);
    }

    public boolean onGestureUnhandled(GestureType type, GestureDirection direction) {
        return handleGesture(type, direction);
    }

    public boolean handleGesture(GestureType type, GestureDirection direction) {
        return onScrollGesture(type, direction);
    }

    public boolean onScrollGesture(GestureType type, GestureDirection direction) {
        return false;
    }

    @Override
    public boolean isGestureConsumed(GestureType type, GestureDirection direction) {
        return onFlingGesture(type, direction);
    }

    public boolean onFlingGesture(GestureType type, GestureDirection direction) {
        return false;
    }

    @Override
    public boolean onGestureEnd(GestureType type, GestureDirection direction) {
        // onGestureEnd goes through isGestureConsumed, so overriding onFlingGesture changes both
        // callbacks.
        return isGestureConsumed(type, direction);
    }

    @Override
    public GestureResult scrollHorizontal(MotionEvent event, float distanceX) {
        // Horizontal scrolls reach handleMotionEvent through onDownEvent and handleMove.
        return onDownEvent(event, distanceX);
    }

    public GestureResult onDownEvent(MotionEvent event, float distanceX) {
        return handleMove(event, distanceX);
    }

    public GestureResult handleMove(MotionEvent event, float distanceX) {
        return handleMotionEvent(event, distanceX);
    }

    public GestureResult handleMotionEvent(MotionEvent event, float distance) {
        return GestureResult.NotHandled;
    }

    @Override
    public GestureResult scrollVertical(MotionEvent event, float distanceY) {
        return onScrollEvent(event, distanceY);
    }

    public GestureResult onScrollEvent(MotionEvent event, float distanceY) {
        // Vertical scrolls are not passed on; subclasses override this method.
        return GestureResult.NotHandled;
    }

    @Override
    public boolean onFling(float velocityX, float velocityY) {
        return onFlingEvent(velocityX, velocityY);
    }

    public boolean onFlingEvent(float velocityX, float velocityY) {
        return false;
    }

    @Override
    public GestureResult onScale(float focusX, float focusY, float scaleFactor) {
        // The argument order changes here: the scale factor comes first, then focusX and focusY.
        return onScaleEvent(scaleFactor, focusX, focusY);
    }

    public GestureResult onScaleEvent(float scale, float x, float y) {
        return GestureResult.NotHandled;
    }
}
