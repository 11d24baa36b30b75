package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.view.View;

/**
 * A selection host under the names the selection manager and the overlay call.
 */
public interface SelectionViewProvider extends SelectionHost {

	/** @return true when a PDF view is at the screen point */
	public default boolean containsPoint(Point screen) {
		// These aliases only forward. Implementations should override the SelectionHost methods,
		// or the two names can give different answers.
		return hasViewAt(screen);
	}

	/** @return the page of the view at the screen point, or null */
	public default SelectionInfo itemAt(Point screen) {
		return pageInfoAt(screen);
	}

	/** @return the page shown by the view, or null */
	public default SelectionInfo createSelectionInfo(View view) {
		return describeView(view);
	}
}
