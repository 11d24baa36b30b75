/*
 * A tree node whose title and location are fixed at construction. The tree grows only by adding to
 * the live list that getChildren returns.
 */
package com.ralvavan.dp.reader.model.gui;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the table of contents: its title, its location, and its sub-entries.
 */
public class TocNode {

    private final String title;
    private final ReaderLocation location;
    private final List<TocNode> children = new ArrayList<TocNode>();

    public TocNode(String title, ReaderLocation location) {
        this.title = title;
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

    public ReaderLocation getLocation() {
        return location;
    }

    /**
     * Returns the field itself rather than a copy, so callers add or remove sub-entries through
     * it.
     */
    public List<TocNode> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return title;
    }
}
