package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * A load callback under the name the overlay implements.
 */
public interface SelectionInfoCallback extends SelectionLoadCallback {

	/** The page's text is loaded. */
	public void onSelectionInfo(SelectionInfo info);

	@Override
	public default void onItemReady(SelectionInfo item) {
		// Only forwards, so this runs on the PDF executor thread, not the UI thread.
		onSelectionInfo(item);
	}
}
