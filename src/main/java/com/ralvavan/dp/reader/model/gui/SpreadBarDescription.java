package com.ralvavan.dp.reader.model.gui;

/**
 * A browse bar of page thumbnails.
 */
public class SpreadBarDescription extends BrowseBarDescription {
}
