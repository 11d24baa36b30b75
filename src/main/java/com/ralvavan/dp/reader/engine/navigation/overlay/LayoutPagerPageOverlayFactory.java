package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

/**
 * Makes the overlay of a page.
 */
public interface LayoutPagerPageOverlayFactory {

    /**
     * Returns an overlay for the given page; setModel can later move it to another page.
     */
    AbsLayoutPagerPageOverlay create(Context context, Page model);
}
