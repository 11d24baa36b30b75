/*
 * Narrows LayoutContainerGestureHandler: single taps and double taps are refused before the base
 * handler sees them, and flings first stop any running scroll animation. A scroll end is reported
 * as handled only when the container can keep scrolling in that direction. Every other gesture
 * runs through the base class unchanged.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Gesture handler that ignores the DoubleTap and SingleTapUpConfirmed gestures
 * and stops the scroll animation before a fling.
 *
 */
public class RestrictedGestureHandler extends  LayoutContainerGestureHandler {


    public RestrictedGestureHandler(LayoutContainer container) {
    	super(container);
    }
    
    @Override
    public boolean onGesture(GestureType gestureType, GestureDirection gestureDirection, Constants.Point screenPoint) {
        // Because of the short circuit, refused taps skip the base method entirely, so they
        // neither end the interaction nor reach the reflow detector.
        return !isTapGesture(gestureType) && super.onGesture(gestureType, gestureDirection, screenPoint);
    }

    private boolean isTapGesture(GestureType gestureType) {
        return (gestureType == GestureType.DoubleTap) || (gestureType == GestureType.SingleTapUpConfirmed);
    }

    @Override
    public boolean onGestureEnd(GestureType gestureType, GestureDirection gestureDirection) {
    	// The base end handling, including the interaction end and dispatch, always runs first,
    	// and it always returns true.
    	boolean result = super.onGestureEnd(gestureType, gestureDirection);

        // A scroll that ends in a direction is rechecked against canScrollInDirection.
        if (result && gestureDirection != GestureDirection.None && (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical)) {
            result = layoutContainer.canScrollInDirection(gestureDirection);
        }
        return result;
    }

    
    @Override
    public GestureResult onFlingVertical(MotionEvent motionEvent, float velocityY) {
    	layoutContainer.getAnimationsManager().stopScrollAnimation();
		return super.onFlingVertical(motionEvent, velocityY);
    }
    
    @Override
    public GestureResult onFlingHorizontal(MotionEvent motionEvent, float velocityX) {
    	layoutContainer.getAnimationsManager().stopScrollAnimation();
		return super.onFlingHorizontal(motionEvent, velocityX);
    }
    
}
