/*
 * Routes reader gestures on an image comparator either to its two thumbnail galleries or to the
 * comparator itself. In the bottom selector strip, the left half feeds the before gallery and the
 * right half the after gallery, through synthetic MotionEvents: DOWN on OnDown, MOVE from
 * handleMotionEvent, and UP or CANCEL later. The beforeTouchActive and afterTouchActive flags
 * track which gallery holds an open touch. Elsewhere, unless interaction is locked, taps and drags
 * move the separator, bottom-area taps and double taps go to the element, and edge swipes are
 * refused when the element is wider than the visible display.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener.GestureDirection;
import com.ralvavan.dp.reader.engine.GestureListener.GestureResult;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;

public class ComparatorTouchHandler extends EventWellListener<LEImageComparator> {

	/**
	 * Reused buffers: localPoint holds the touch in element coordinates, screenOffset the last
	 * queried on-screen location, and visibleFrame the window's visible area.
	 */
	private Constants.Point localPoint = new Point();
	private int[] screenOffset = new int[2];
	private Rect visibleFrame = new Rect();

	/**
	 * Down time shared by all synthetic events of one gallery touch, so MOVE and UP belong to the
	 * same gesture as their DOWN.
	 */
	private long pressTime = 0; // The time down event was created
	private boolean beforeTouchActive = false;
	private boolean afterTouchActive = false;

	/**
	 * Constructeur.
	 *
	 * @param smartReference reference sur l'objet
	 */
	public ComparatorTouchHandler(LEImageComparator smartReference) {
		super(smartReference);
	}

	@Override
	public boolean handleGesture(GestureType gestureType, GestureDirection direction, Point point) {
		// Always call super for its internal stuff
		boolean result = super.handleGesture(gestureType, direction, point);

		// Always handle the touch up for thumbnails
		if (gestureType == GestureType.TouchUp) {
			// Touch up ends an open gallery touch even when super rejected the gesture, so a
			// gallery is not left holding a press after the finger lifts.
			if (beforeTouchActive) {
				dispatchTouch(element.getBeforeGallery(), MotionEvent.ACTION_UP, point.x, point.y);
				beforeTouchActive = false;
			}
			if (afterTouchActive) {
				dispatchTouch(element.getAfterGallery(), MotionEvent.ACTION_UP, point.x, point.y);
				afterTouchActive = false;
			}
		}

		// Only handle the gesture when super accepted it
		if (result) {
			// Get the screen offset of the element
			element.getLocationOnScreen(screenOffset);
			// The element's screen location is read just before converting, so the area checks
			// below use element-local coordinates.
			updateLocalPoint(point);

			// Both selector areas are tested before the lock state, so selectors still receive
			// touches while interaction is locked.
			if (isInBeforeSelectorArea() && element.areSelectorsEnabled()) {
				if (gestureType == GestureType.OnDown && !beforeTouchActive) {
					pressTime = SystemClock.uptimeMillis();
					dispatchTouch(element.getBeforeGallery(), MotionEvent.ACTION_DOWN, point.x, point.y);
					beforeTouchActive = true;
				} else if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.SingleTapUpConfirmed) {
					// Do nothing
				} else if (gestureType == GestureType.ScrollVertical || gestureType == GestureType.Scale) {
					// Cancel the gallery event
					dispatchTouch(element.getBeforeGallery(), MotionEvent.ACTION_CANCEL, point.x, point.y);
					beforeTouchActive = false;
					// Cancelling closes the gallery's open touch and clears its flag, and the
					// gesture is then reported as not handled.
					result = false;
				} else {
					// Do nothing
					result = false;
				}
			} else if (isInAfterSelectorArea() && element.areSelectorsEnabled()) {
				if (gestureType == GestureType.OnDown && !afterTouchActive) {
					pressTime = SystemClock.uptimeMillis();
					dispatchTouch(element.getAfterGallery(), MotionEvent.ACTION_DOWN, point.x, point.y);
					afterTouchActive = true;
				} else if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.SingleTapUpConfirmed) {
					// Do nothing
				} else if (gestureType == GestureType.ScrollVertical || gestureType == GestureType.Scale) {
					// Cancel the gallery event
					dispatchTouch(element.getAfterGallery(), MotionEvent.ACTION_CANCEL, point.x, point.y);
					afterTouchActive = false;
					result = false;
				} else {
					// Do nothing
					result = false;
				}

			} else if (element.isInteractionLocked()) {
				// Other gestures are ignored in this state
				result = false;
			} else {
				if (gestureType == GestureType.ScrollHorizontal) {
					// Horizontal swipes near the screen edges are refused when the element is
					// wider than the visible display; see isSwipeAllowed.
					result = isSwipeAllowed(point);
					if (result) {
						element.stopPendingActions();
						element.onUserInteraction();
					}
				} else if (gestureType == GestureType.SingleTapUpConfirmed) {
					if (isInBottomArea()) {
						element.onBottomAreaTapped();
					} else {
						element.stopPendingActions();
						element.onUserInteraction();
						// A tap outside the bottom area jumps the separator to the tapped point in
						// element coordinates.
						element.moveSeparator(localPoint);
					}
				} else if (gestureType == GestureType.DoubleTap) {
					if (element.isDoubleTapEnabled()) {
						element.onDoubleTap();
					} else {
						result = false;
					}
				} else {
					result = false;
				}

			}
		}

		return result;
	}

	@Override
	public boolean interceptGesture(GestureType gestureType, GestureDirection direction) {
		return false;
	}

	@Override
	public GestureResult handleMotionEvent(MotionEvent motionEvent, float acceptableSquareDistance) {
		GestureResult gestureResult = GestureResult.NotHandled;
		int pointerCount = motionEvent.getPointerCount();
		boolean dispatched;

		// Multi-pointer events stay unhandled; a single pointer either continues the open gallery
		// touch as ACTION_MOVE, preferring the before gallery, or drags the separator.
		if (pointerCount == 1) {
			setLocalPoint(motionEvent.getX(), motionEvent.getY());

			if (beforeTouchActive) {
				dispatched = dispatchTouch(element.getBeforeGallery(), MotionEvent.ACTION_MOVE, motionEvent.getX(), motionEvent.getY());
				gestureResult = dispatched ? GestureResult.Handled : GestureResult.NotHandled;
			} else if (afterTouchActive) {
				dispatched = dispatchTouch(element.getAfterGallery(), MotionEvent.ACTION_MOVE, motionEvent.getX(), motionEvent.getY());
				gestureResult = dispatched ? GestureResult.Handled : GestureResult.NotHandled;
			} else {
				element.moveSeparator(localPoint);
				gestureResult = GestureResult.Handled;
			}
		}

		return gestureResult;
	}

	private void updateLocalPoint(Point p) {
		setLocalPoint(p.x, p.y);
	}

	private void setLocalPoint(double x, double y) {
		localPoint.x = (int) (x - screenOffset[0]);
		localPoint.y = (int) (y - screenOffset[1]);
	}

	private boolean isInBottomArea() {
		boolean isInBottomArea = false;
		if (element.isOverlayShown()) {
			// Bottom quarter of the element with open bounds: with height 600 and width 1000, y
			// must lie in 451..599 and x in 1..999.
			int bottomThreshold = (int) (element.getHeight() * 0.75);
			int maxX = element.getWidth();
			int maxY = element.getHeight();
			isInBottomArea = localPoint.x > 0 && localPoint.y > bottomThreshold && localPoint.x < maxX && localPoint.y < maxY;
		}
		return isInBottomArea;
	}

	private boolean isInBeforeSelectorArea() {
		boolean isInBeforeSelectorArea = false;
		if (element.isOverlayShown() && element.areSelectorsEnabled()) {
			int selectorsHeight = element.getSelectorsContainer().getHeight();
			// The one-pixel margins make the bounds inclusive: with width 1000, height 600 and a
			// 100-pixel selector strip, x 0..500 and y 500..600 fall in this area.
			int halfWidth = element.getWidth() / 2 + 1;
			int topThreshold = element.getHeight() - selectorsHeight - 1;
			int bottomThreshold = element.getHeight() + 1;
			int minX = -1;
			isInBeforeSelectorArea = localPoint.x > minX && localPoint.y > topThreshold && localPoint.x < halfWidth && localPoint.y < bottomThreshold;
		}
		return isInBeforeSelectorArea;
	}

	private boolean isInAfterSelectorArea() {
		boolean isInAfterSelectorArea = false;
		if (element.isOverlayShown() && element.areSelectorsEnabled()) {
			int selectorsHeight = element.getSelectorsContainer().getHeight();
			// Mirrors the before area: the same example gives x 500..1000, so x 500 matches both,
			// and handleGesture tests the before area first.
			int minX = element.getWidth() / 2 - 1;
			int topThreshold = element.getHeight() - selectorsHeight - 1;
			int bottomThreshold = element.getHeight() + 1;
			int maxX = element.getWidth() + 1;
			isInAfterSelectorArea = localPoint.x > minX && localPoint.y > topThreshold && localPoint.x < maxX && localPoint.y < bottomThreshold;
		}
		return isInAfterSelectorArea;

	}

	private boolean dispatchTouch(final GalleryAbsSpinnerNoInteraction comparatorGallery, final int action, final double x, final double y) {
		// Event coordinates are made relative to the gallery, and screenOffset is overwritten with
		// the gallery's location; the event is recycled after simulateTouchEvent returns.
		comparatorGallery.getLocationOnScreen(screenOffset);
		MotionEvent event = MotionEvent.obtain(pressTime, SystemClock.uptimeMillis(), action,
				(float) (x - screenOffset[0]),
				(float) (y - screenOffset[1]), 0);
		boolean rslt = comparatorGallery.simulateTouchEvent(event);
		event.recycle();
		return rslt;
	}

	private boolean isSwipeAllowed(Point p) {
		boolean rslt = true;
		element.getWindowVisibleDisplayFrame(visibleFrame);
		int visibleDisplayWidth = visibleFrame.right - visibleFrame.left;
		if (element.getWidth() > visibleDisplayWidth) {
			// Edge bands are 15% of the visible width, tested on the raw point x: with a visible
			// width of 1000, x strictly between 0 and 150 or between 850 and 1000 is refused.
			if (p.x > 0 && p.x < (int) (visibleDisplayWidth * 0.15)) {
				rslt = false;
			} else {
				if (p.x > visibleDisplayWidth - (int) (visibleDisplayWidth * 0.15) && p.x < visibleDisplayWidth) {
					rslt = false;
				}
			}
		}
		return rslt;
	}

}
