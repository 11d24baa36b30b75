package com.ralvavan.dp.kioskwidgets.debug;

import java.util.List;

/**
 * Gives the columns shown, and is told of the columns chosen.
 */
public interface ColumnChoiceProvider<T> extends OnMultipleChoiceResultListener<T> {

	/**
	 * The columns shown now. Each should be a key of the dialog's column-to-label map.
	 */
	List<T> provideShownColumn();
}
