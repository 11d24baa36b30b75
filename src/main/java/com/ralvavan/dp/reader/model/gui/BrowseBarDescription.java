/*
 * Holds bar settings read from one tag's attributes. Neither subclass adds anything, so spread and
 * stack bars read the same way.
 */
package com.ralvavan.dp.reader.model.gui;

import com.ralvavan.dp.reader.model.Constants;

import java.util.Map;

/**
 * The reader's browse bar: height (dp), position (0 bottom, 1 top), always visible or not.
 */
public class BrowseBarDescription {

    private int height = 110;
    private int position;
    private boolean alwaysVisible;

    public void readAttributes(Map<String, String> a) {
        if (a.get("height") != null) height = Constants.parseInt(a.get("height"));
        // Height keeps 110 when its attribute is absent, but position and alwaysVisible are
        // reassigned on every call, even when their attributes are missing.
        position = Constants.parseInt(a.get("position"));
        alwaysVisible = Constants.parseBoolean(a.get("alwaysVisible"));
    }

    public boolean isAlwaysVisible() {
        return alwaysVisible;
    }

    public int getHeight() {
        return height;
    }

    public int getPosition() {
        return position;
    }
}
