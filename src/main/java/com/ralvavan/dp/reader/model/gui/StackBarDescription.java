package com.ralvavan.dp.reader.model.gui;

/**
 * A stacked browse bar; the reader shows no browse bar for it.
 */
public class StackBarDescription extends BrowseBarDescription {
}
