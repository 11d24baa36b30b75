package com.ralvavan.dp.kioskwidgets.debug;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to define a ToggleView between enum headers and sections of a view
 *
 * @param <T> the enum type
 */
public abstract class ToggleView<T extends Enum<?>> {

	/**
	 * Map linking the header and the view id
	 */
	protected Map<T, Integer> _headerToViewId = new HashMap<T, Integer>();

	/**
	 * The view 
	 */
	protected WeakReference<View> _view;

	/**
	 * Constructor 
	 * 
	 * @param view the view
	 */
	public ToggleView(View view) {
		// The view is set before bindHeaderToView runs. Subclass fields are not yet initialized
		// when that method is called.
		_view = new WeakReference<View>(view);
		bindHeaderToView();
	}

	/**
	 * Method to bind headers and views
	 */
	protected abstract void bindHeaderToView();

	/**
	 * 
	 * @param userHeaders
	 *            to display
	 */
	public void toggleView(List<T> userHeaders) {
		// Only mapped headers are touched. Requested headers with no mapping are ignored.
		for (T header : _headerToViewId.keySet()) {
			View view = findViewForHeader(header);
			if (view != null) {
				if (userHeaders.contains(header)) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * @param header
	 *            the associated header
	 * @return the a view according to the header type
	 */
	private View findViewForHeader(T header) {
		View view = null;
		// Returns null when the header is unmapped, the view was collected, or the id is not found
		// in it.
		if (_headerToViewId.containsKey(header)) {
			View localView = _view.get();
			if (localView != null) {
				view = localView.findViewById(_headerToViewId.get(header));
			}
		}
		return view;
	}
}
