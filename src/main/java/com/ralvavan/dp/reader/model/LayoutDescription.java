package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;

import java.util.Map;

/**
 * One layout of the document, for a screen orientation ("portrait", "landscape" or "any"), with
 * the size of its pages (page units).
 */
public class LayoutDescription {

    private String id;
    private String orientation = "any";
    private Constants.Size pageSize;
    /**
     * Each layout starts with its own spread bar, which setBrowseBar replaces when the document
     * gives another bar.
     */
    private BrowseBarDescription browseBar = new SpreadBarDescription();

    public void readAttributes(Map<String, String> a) {
        id = a.get("id");
        // Only an absent orientation keeps "any". Any given text, even empty, replaces it.
        if (a.get("orientation") != null) orientation = a.get("orientation");
        // Each call replaces the page size with a new one built from width and height.
        pageSize = new Constants.Size(Constants.parseInt(a.get("width")), Constants.parseInt(a.get("height")));
    }

    public String getId() {
        return id;
    }

    public String getOrientation() {
        return orientation;
    }

    /**
     * @return the layout's browse bar (a spread bar unless the document gives another)
     */
    public BrowseBarDescription getBrowseBar() {
        return browseBar;
    }

    public void setBrowseBar(BrowseBarDescription browseBar) {
        this.browseBar = browseBar;
    }

    public Constants.Size getPageSize() {
        return pageSize;
    }
}
