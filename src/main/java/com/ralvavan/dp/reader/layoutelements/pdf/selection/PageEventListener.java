package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

/**
 * Told when the page context of the selection has been loaded again.
 */
public interface PageEventListener {

	/** The page context has changed. */
	public void onPageChanged(SelectionInfo page);

	/**
	 * The page context has been loaded for a touch.
	 *
	 * @param touch the touch to replay, or null
	 */
	public void onPageTouched(SelectionInfo page, MotionEvent touch);
}
