/*
 * An image view that pans and zooms under gestures passed in by the reader's gesture engine, not
 * by its own touch handling. It claims horizontal and vertical scrolls and scaling. handleEvent
 * reports whether a scroll can still move the image, and the scroll, scale and fling callbacks
 * change the view's transform.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.widgets.PanZoomImageView;

public class PanZoomImageViewEventWell extends PanZoomImageView implements GestureListener {

	public PanZoomImageViewEventWell(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw touches are ignored; all movement comes through the GestureListener callbacks.
		return false;
	}

	@Override
	public boolean isPointInside(Constants.Point currentPoint) {
		// Every point counts as inside, so this view is asked about every gesture.
		return true;
	}

	@Override
	public boolean handleEvent(GestureType gestureType, GestureDirection direction, Constants.Point currentPoint) {

		boolean consumed = false;

		if (gestureType == GestureType.ScrollHorizontal) {
			// Left maps to -1 and any other direction to +1. The scroll is consumed only when
			// applyLimitX returns a non-zero value for that probe.
			int panDirection = 1;
			if (direction == GestureDirection.Left) {
				panDirection = -1;
			}

			float moveX = applyLimitX(panDirection);
			if (moveX != 0)
				consumed = true;
		}

		if (gestureType == GestureType.ScrollVertical) {
			int panDirection = 1;
			if (direction == GestureDirection.Top) {
				panDirection = -1;
			}

			float moveY = applyLimitY(panDirection);
			if (moveY != 0)
				consumed = true;
		}

		if (gestureType == GestureType.Scale) {
			consumed = true;
		}

		// Hack : this allows to touch the content to stop the fling
		if (gestureType == GestureType.OnDown) {
			// A press always stops the running fling and is reported as consumed.
			consumed = true;

			stopAnimationFling();
		}

		return consumed;
	}

	@Override
	public boolean acceptsGesture(GestureType gestureType, GestureDirection direction) {
		if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical || gestureType == GestureType.Scale)
			return true;

		return false;
	}

	@Override
	public boolean isGestureConsumed(GestureType gestureType, GestureDirection direction) {
		return true;
	}

	@Override
	public GestureResult scrollHorizontal(MotionEvent e, float distanceX) {
		// If the limit check returns non-zero, the view moves by the full -distanceX, not by the
		// limited value; for example, distanceX 10 moves it -10 pixels.
		float moveX = applyLimitX(-distanceX);
		boolean consumed = moveX != 0;

		if (consumed) {
			move(-distanceX, 0);
			applyTransform();
		}

		return consumed ? GestureResult.Handled : GestureResult.NotHandled;
	}

	@Override
	public GestureResult scrollVertical(MotionEvent e, float distanceY) {
		float moveY = applyLimitY(-distanceY);
		boolean consumed = moveY != 0;

		if (consumed) {
			move(0, -distanceY);
			applyTransform();
		}

		return consumed ? GestureResult.Handled : GestureResult.NotHandled;
	}

	@Override
	public GestureResult onScale(float focusX, float focusY, float scaleFactor) {
		// The scale step is always reported as Handled.
		setScaleFactor(focusX, focusY, scaleFactor);
		return GestureResult.Handled;
	}

	@Override
	public boolean onFling(float vx, float vy) {
		// The fling animation starts, and invalidate asks for a redraw.
		startAnimationFling(vx, vy);
		invalidate();
		return true;
	}
}
