package com.ralvavan.dp.kioskwidgets.debug;

import java.util.LinkedList;

/**
 * Told of the items chosen in a multiple choice dialog, in the dialog's order.
 */
public interface OnMultipleChoiceResultListener<T> {

	/**
	 * The choices come in the dialog's order, not in the order they were checked.
	 */
	void onMultipleChoiceResult(LinkedList<T> choices);
}
