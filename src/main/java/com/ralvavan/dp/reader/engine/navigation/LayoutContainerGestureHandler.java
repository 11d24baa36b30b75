/*
 * Turns gesture events into actions on one LayoutContainer. onGesture decides whether a touch
 * gesture inside the container's parent bounds is taken, then starts or ends the container's
 * interaction. It routes taps, long presses and double taps on reading motions to the reflow
 * detector and dispatches taken gestures back through the container. A double tap on no reading
 * motion animates a zoom in or out, while onZoom, the fling methods and onScroll forward
 * continuous input to the container and its animations manager, and onGestureEnd closes scale,
 * scroll and fling gestures. The scaling flag is the only state kept between calls.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.utils.DeviceUtils;

/**
 * {@link GestureListener} that handles gestures on a {@link LayoutContainer}.
 *
 */
public class LayoutContainerGestureHandler implements GestureListener {
	
	protected LayoutContainer layoutContainer;
    
	/**
	 * True from an accepted Scale gesture until the next TouchUp; while it is set, long presses
	 * are not passed to the reflow detector.
	 */
	private boolean scaling;
	
	public LayoutContainerGestureHandler(LayoutContainer layoutContainer) {
		this.layoutContainer = layoutContainer;
	}
	
	/**
	 * 
	 * @return The {@link LayoutContainer} associated to this handler.
	 */
	public LayoutContainer getLayoutContainer() {
		return layoutContainer;
	}

    @Override
    public boolean isDirectionHandled(GestureType gestureType, GestureDirection gestureDirection) {
        // The gesture type is ignored; only the container's ability to scroll in that direction
        // decides.
        return layoutContainer.canScrollInDirection(gestureDirection);
    }
    
    /**
     * True if the given point is inside the bounds of the container associated with the handler.
     * Important note : the bounds can be different from the layout's bounds.
     */
    @Override
    public boolean isInsideBounds(Constants.Point screenPoint) {
        return layoutContainer.getParentBoundsInScreenUpdate().contains(screenPoint);
    }

    @Override
    public boolean onGesture(GestureType gestureType, GestureDirection direction, Constants.Point screenPoint) {
        // handled stays false for OnDown and for any gesture type not listed below, so those are
        // never dispatched.
        boolean handled = false;

        // Bounds come from the parent container, as in isInsideBounds, not from the layout itself.
        boolean insideLayoutContainer = layoutContainer.getParentBoundsInScreenUpdate().contains(screenPoint);
        // A pinch ends at the touch-up, wherever the finger lifts.
        if (gestureType == GestureType.TouchUp) scaling = false;
        if (insideLayoutContainer) {
        	// A Scale is taken only when zoom is enabled; otherwise it stays unhandled and ends
        	// the interaction below.
        	if (gestureType == GestureType.Scale && layoutContainer.isZoomEnabled()) {
        		handled = true;
                scaling = true;
                layoutContainer.onInteractionStarted();
                
        	} else if (gestureType == GestureType.ScrollHorizontal) {
        		// Scrolls are taken only if the container can still move that way, so a scroll
        		// against an edge stays unhandled and ends the interaction below.
        		handled = isDirectionHandled(gestureType, direction);
        		if (handled) {
                    layoutContainer.onInteractionStarted();
        		}
        	} else if (gestureType == GestureType.ScrollVertical) {
        		handled = isDirectionHandled(gestureType, direction);
        		if (handled) {
                    layoutContainer.onInteractionStarted();
        		}
        	} else if (gestureType == GestureType.SingleTapUpConfirmed) {
        		// Taps inside the container are always handled, whether or not a reading motion
        		// sits under the point.
        		handled = true;

        		// Detect touch on reflow article
                ReadingMotion detectedMotion = layoutContainer.findReadingMotionAt(screenPoint);
                if (detectedMotion != null)
                    layoutContainer.getReflowDetector().onReadingMotionGesture(layoutContainer, detectedMotion,
                    		screenPoint, gestureType);
            } else if (gestureType == GestureType.LongPress) {
            	handled = true;

            	// Detect touch on reflow article
                ReadingMotion detectedMotion = layoutContainer.findReadingMotionAt(screenPoint);
                // A long press during a pinch is consumed without reaching the reflow detector.
                if (detectedMotion != null && !scaling)
                    layoutContainer.getReflowDetector().onReadingMotionGesture(layoutContainer,
                    		detectedMotion, screenPoint, gestureType);
            } else if (gestureType == GestureType.TouchUp) {
            	handled = true;
                scaling = false;
            } else if (gestureType == GestureType.DoubleTap) {
                ReadingMotion detectedMotion = layoutContainer.findReadingMotionAt(screenPoint);
                if (detectedMotion != null)
                    layoutContainer.getReflowDetector().onReadingMotionGesture(layoutContainer, detectedMotion, screenPoint, gestureType);

                // The zoom toggles only when the tap hits no reading motion and no animation is
                // running; the double tap counts as handled either way.
                if (detectedMotion == null && !layoutContainer.getAnimationsManager().isAnimating()) {
                    double currentZoom = layoutContainer.getScale();
                    // Any scale up to and including 1 zooms in to the container's maximum; any
                    // scale above 1 zooms out toward 0.5.
                    boolean zoomIn = !(currentZoom > 1);
                    float targetZoom = zoomIn ? (float) layoutContainer.getZoomMax() : (float) 0.5;

                    // endZoom is the current scale times the ratio returned by adjustScaleFactor;
                    // with scale 1 and a maximum of 3 the requested ratio is 3, and endZoom is 3
                    // only if adjustScaleFactor returns it unchanged.
                    float endZoom = (float) (currentZoom * layoutContainer.adjustScaleFactor(targetZoom / currentZoom));
                    Point displaySize = DeviceUtils.getDisplaySize(layoutContainer.getContext());
                    // Half the display size gives the screen centre, used below as both the target
                    // of the shift and the pivot of the scale.
                    double screenWidth = displaySize.x / 2d;
                    double screenHeight = displaySize.y / 2d;
                    RectF bounds = layoutContainer.getBounds().toRectF();

                    // A PDF zoom-out frames the current page within the spread instead of centring
                    // on the tapped point.
                    if (!zoomIn && layoutContainer.model.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                        Constants.Rect bound = layoutContainer.getRelativeCurrentPageBoundsInSpread();
                        layoutContainer.prepareZoomOut();
                        layoutContainer.getAnimationsManager().animateZoomToRect(bound, endZoom);

                    } else {
                        Matrix matrix = new Matrix();
                        // First shift the container bounds so the tapped point lands on the screen
                        // centre; on a 1080x1920 display a tap at (340, 960) shifts by (200, 0),
                        // moving a left edge at 0 to 200.
                        matrix.postTranslate((float) -(screenPoint.x - screenWidth), (float) -(screenPoint.y - screenHeight));
                        matrix.mapRect(bounds);
                        // reset clears the translation so it is not applied a second time when
                        // bounds is mapped again.
                        matrix.reset();

                        // Then scale about the screen centre by the zoom ratio; with ratio 2 the
                        // left edge at 200 becomes 540 + 2 * (200 - 540) = -140, the offset passed
                        // to animateZoomTo.
                        matrix.postScale((float) (endZoom / layoutContainer.getScale()),
                                (float) (endZoom / layoutContainer.getScale()),
                                (float) (screenWidth),
                                (float) (screenHeight));
                        matrix.mapRect(bounds);
                        layoutContainer.getAnimationsManager().animateZoomTo(bounds.left, bounds.top, endZoom, false);
                    }
                }
                handled = true;
            } else if (gestureType == GestureType.OnDown) {
            	// A new touch stops every running or pending animation and refreshes visible
            	// content, but OnDown stays unhandled and is not dispatched.
            	layoutContainer.getAnimationsManager().stopZoomAnimation();
            	layoutContainer.getAnimationsManager().stopScrollAnimation();
            	layoutContainer.getAnimationsManager().stopFlingAnimation();
            	layoutContainer.getAnimationsManager().stopPendingAnimations();
                layoutContainer.onInteractionStarted();
                layoutContainer.refreshVisibleContent();
            }

            if (handled) {
                layoutContainer.dispatchGesture(gestureType, direction, screenPoint);
            }
        }
        // OnDown is excluded so the interaction it started is not ended at once; every other
        // unhandled gesture, including any outside the bounds, ends the interaction.
        if (!handled && gestureType != GestureType.OnDown) {
            layoutContainer.onInteractionEnded();
        }

        return handled;
    }

    @Override
    public boolean onGestureEnd(GestureType gestureType, GestureDirection gestureDirection) {
    	// The interaction is not ended while an animation is still running.
    	if (gestureType == GestureType.Scale || gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical) {
            if (!layoutContainer.getAnimationsManager().isAnimating()) {
                layoutContainer.onInteractionEnded();
            }
        }

        if(gestureType == GestureType.Scale) {
            layoutContainer.onScaleEnded();
        }

        if(gestureType == GestureType.ScrollHorizontal ||
                gestureType == GestureType.ScrollVertical ||
        		gestureType == GestureType.Fling) {
            layoutContainer.onScrollEnded(gestureType, gestureDirection);
        }

        // These two calls run for every gesture type, and the method always reports the end as
        // handled.
        layoutContainer.onGestureEnded(gestureType);
        layoutContainer.dispatchGestureEnd(gestureType, gestureDirection);
        return true;
    }
    


    @Override
    public GestureResult onZoom(float focusX, float focusY, float cumulatedScale) {
    	// Only a SubLayoutContainer dispatches an unhandled zoom to its parent
        GestureResult result = (layoutContainer instanceof SubLayoutContainer) ? GestureResult.DispatchNotHandled : GestureResult.NotHandled;

        // Zoom needs both the container flag and the reader setting; if either is off, or zoom
        // returns false, the default result chosen above is kept.
        if (layoutContainer.isZoomEnabled() && layoutContainer.getPageModel().getReaderSettings().canZoom()) {
            boolean handledZoom = layoutContainer.zoom(focusX, focusY, cumulatedScale, true);
            if (handledZoom) {
            	result = GestureResult.Handled;
            }
        }

        return result;
    }
    
    @Override
    public GestureResult onFlingHorizontal(MotionEvent motionEvent, float velocityX) {
    	// Visible content is refreshed whether or not the fling was taken; an untaken fling is
    	// marked for dispatch for every container type, unlike onZoom.
    	boolean handled = layoutContainer.flingHorizontal(velocityX);
        layoutContainer.refreshVisibleContent();
    	return handled ? GestureResult.Handled : GestureResult.DispatchNotHandled;
    }
    
    @Override
    public GestureResult onFlingVertical(MotionEvent motionEvent, float velocityY) {
    	boolean handled = layoutContainer.flingVertical(velocityY);
        layoutContainer.refreshVisibleContent();
    	return handled ? GestureResult.Handled : GestureResult.DispatchNotHandled;
    }

    @Override
    public boolean onScroll(float distanceX, float distanceY) {
        if (!layoutContainer.isPageScrollLocked()) {
            // When page scrolling is locked only the content moves; in both cases the method
            // returns false.
            layoutContainer.getAnimationsManager().scrollBy(distanceX, distanceY);
        } else {
            layoutContainer.getAnimationsManager().scrollContentBy(distanceX, distanceY, null);
        }
        return false;
    }

}
