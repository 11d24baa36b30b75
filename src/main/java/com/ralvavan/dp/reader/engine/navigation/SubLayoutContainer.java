package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

/**
 * A page container inside a layout element (a sub-layout); zooms it does not take go to the page
 * that holds it.
 */
public class SubLayoutContainer extends LayoutContainer {

    public SubLayoutContainer(Context context, Page page) {
        super(context, page);
    }

    /**
     * Places and loads the elements for that size now, before the container is laid out.
     */
    public void setContentSize(int width, int height) {
        // The old size is given as 0 by 0, as on a view's first size change, so every element is
        // placed for the new size.
        onSizeChanged(width, height, 0, 0);
    }
}
