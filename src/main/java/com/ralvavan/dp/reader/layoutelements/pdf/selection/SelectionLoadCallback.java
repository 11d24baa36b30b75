package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Told when a page context has been loaded, on the PDF executor thread.
 */
public interface SelectionLoadCallback {

	/** The page's text is loaded. */
	public void onItemReady(SelectionInfo item);
}
