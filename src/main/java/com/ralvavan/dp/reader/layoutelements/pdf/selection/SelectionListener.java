/*
 * Told of each selection change, and of the finished selection when the finger lifts.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface SelectionListener extends SelectionStateListener {

	public void onSelectionUpdated(SelectionRange range);

	public void onSelectionFinished(SelectionRange range);

}
