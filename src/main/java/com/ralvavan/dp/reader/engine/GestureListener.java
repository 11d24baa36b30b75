package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * What the reader's gesture recognizer asks of a page container or of a layout element's event
 * well. The recognizer calls the first set of members; implementers may instead override the
 * other names that the same operations have in the element classes, which the first set hands
 * on to.
 */
public interface GestureListener {

    enum GestureType {
        OnDown, TouchUp, SingleTapUp, SingleTapUpConfirmed, DoubleTap, LongPress, ScrollHorizontal, ScrollVertical, Scale, Fling
    }

    enum GestureDirection {
        None, Left, Right, Top, Bottom
    }

    enum GestureResult {
        Handled, NotHandled, DispatchNotHandled
    }

    /** @return true when the point (screen coordinates) is over the listener */
    default boolean isInsideBounds(Constants.Point screenPoint) {
        return isPointInside(screenPoint);
    }

    /** @return true when the listener takes the gesture at the point */
    default boolean onGesture(GestureType type, GestureDirection direction, Constants.Point screenPoint) {
        return handleEvent(type, direction, screenPoint);
    }

    /** @return true when the listener takes a gesture of that type and direction */
    default boolean isDirectionHandled(GestureType type, GestureDirection direction) {
        return acceptsGesture(type, direction);
    }

    /** The gesture taken ended. */
    default boolean onGestureEnd(GestureType type, GestureDirection direction) {
        return isGestureConsumed(type, direction);
    }

    /** A pinch: the scale since it began, about the focus (screen coordinates). */
    default GestureResult onZoom(float focusX, float focusY, float cumulatedScale) {
        return onScale(focusX, focusY, cumulatedScale);
    }

    default GestureResult onFlingHorizontal(MotionEvent event, float velocityX) {
        return onFling(velocityX, 0) ? GestureResult.Handled : GestureResult.DispatchNotHandled;
    }

    default GestureResult onFlingVertical(MotionEvent event, float velocityY) {
        return onFling(0, velocityY) ? GestureResult.Handled : GestureResult.DispatchNotHandled;
    }

    /** A scroll taken by the listener moved by the distances (pixels). */
    default boolean onScroll(float distanceX, float distanceY) {
        boolean handled = distanceX != 0 && scrollHorizontal(null, distanceX) == GestureResult.Handled;
        return (distanceY != 0 && scrollVertical(null, distanceY) == GestureResult.Handled) || handled;
    }

    default boolean isPointInside(Constants.Point screenPoint) {
        return false;
    }

    default boolean handleEvent(GestureType type, GestureDirection direction, Constants.Point screenPoint) {
        return false;
    }

    default boolean acceptsGesture(GestureType type, GestureDirection direction) {
        return false;
    }

    default boolean isGestureConsumed(GestureType type, GestureDirection direction) {
        return false;
    }

    default GestureResult scrollHorizontal(MotionEvent event, float distanceX) {
        return GestureResult.NotHandled;
    }

    default GestureResult scrollVertical(MotionEvent event, float distanceY) {
        return GestureResult.NotHandled;
    }

    default GestureResult onScale(float focusX, float focusY, float scaleFactor) {
        return GestureResult.NotHandled;
    }

    default boolean onFling(float velocityX, float velocityY) {
        return false;
    }

    default boolean handleGesture(GestureType type, GestureDirection direction, Constants.Point screenPoint) {
        return onGesture(type, direction, screenPoint);
    }

    default boolean consumeGesture(GestureType type, GestureDirection direction) {
        return onGestureEnd(type, direction);
    }

    default boolean canFling(float velocityX, float velocityY) {
        return onFling(velocityX, velocityY);
    }
}
