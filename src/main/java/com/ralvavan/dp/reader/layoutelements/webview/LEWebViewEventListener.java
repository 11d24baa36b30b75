/*
 * Turns the reader's gestures over a web element into a touch stream on its WebView: OnDown starts
 * a touch, moves continue it and TouchUp ends it. Each event carries the touch's down time and is
 * shifted from screen to WebView coordinates.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.GestureListener.GestureDirection;
import com.ralvavan.dp.reader.engine.GestureListener.GestureResult;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * The event well of a web element: the reader's gestures over it go to its page as touches,
 * when the element takes interaction; moves go to the page while it scrolls or scales.
 */
public class LEWebViewEventListener extends EventWellListener<LEWebView> {

	private final int[] location = new int[2];
	/**
	 * Down time of the current touch, shared by every event sent until its up.
	 */
	private long downTime;
	/**
	 * Set by a sent down and cleared at the up; moves are forwarded only while it is true.
	 */
	private boolean touchActive;

	public LEWebViewEventListener(LEWebView webView) {
		super(webView);
	}

	@Override
	public boolean handleGesture(GestureType type, GestureDirection direction, Constants.Point point) {
		boolean inside = super.handleGesture(type, direction, point);
		// Tested before the inside and interaction checks, so a touch that began on the page
		// always gets its up, even when the finger lifts outside the element.
		if (type == GestureType.TouchUp && touchActive) {
			touchActive = false;
			return dispatch(MotionEvent.ACTION_UP, point.x, point.y);
		}
		if (!inside || layoutElement.webView == null || !layoutElement.getLayoutElementDescription().isUserInteractionEnable()) {
			return false;
		}
		if (type == GestureType.OnDown) {
			downTime = SystemClock.uptimeMillis();
			touchActive = true;
			return dispatch(MotionEvent.ACTION_DOWN, point.x, point.y);
		}
		if (type == GestureType.ScrollHorizontal || type == GestureType.ScrollVertical) {
			return layoutElement.getLayoutElementDescription().canScroll() || layoutElement.getLayoutElementDescription().canScale();
		}
		// Taps are claimed but not sent again: the page already got the down and the up.
		return type == GestureType.SingleTapUp || type == GestureType.SingleTapUpConfirmed;
	}

	@Override
	public GestureResult handleMotionEvent(MotionEvent event, float distance) {
		return touchActive && dispatch(MotionEvent.ACTION_MOVE, event.getRawX(), event.getRawY()) ? GestureResult.Handled : GestureResult.NotHandled;
	}

	@Override
	public GestureResult onScrollEvent(MotionEvent event, float distanceY) {
		return handleMotionEvent(event, distanceY);
	}

	/**
	 * Gives the page a touch at that screen point; its raw place stays the screen point.
	 */
	private boolean dispatch(int action, double screenX, double screenY) {
		WebView webView = layoutElement.webView;
		if (webView == null) return false;
		webView.getLocationOnScreen(location);
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, (float) screenX, (float) screenY, 0);
		// Example: a WebView at (100, 200) on screen and a touch at (150, 260) give (50, 60) in
		// the view.
		event.offsetLocation(-location[0], -location[1]);
		boolean handled = webView.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}
}
