package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;

/**
 * The web view of a web element; with gestures off it takes no touch, which goes to the reader.
 */
public class WebViewTouch extends WebView {

	/**
	 * Touches go to the page until this is turned off.
	 */
	private boolean gestureEnable = true;

	public WebViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param eventWell the event well of the element that shows the view; the reader gives it the
	 *                  gestures, so the view keeps nothing of it
	 */
	public void setLayoutElementEventWellRef(EventWellListener<?> eventWell) {
	}

	public void setGestureEnable(boolean gestureEnable) {
		this.gestureEnable = gestureEnable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With gestures off the touch is not consumed, so it goes on to the views below, and the
		// web view's own handling is skipped.
		return gestureEnable && super.onTouchEvent(event);
	}
}
