/*
 * Builds a new DefaultLayoutPagerPageOverlay on every call, for the given context and page.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

public class DefaultLayoutPagerPageOverlayFactory implements LayoutPagerPageOverlayFactory {

    @Override
    public AbsLayoutPagerPageOverlay create(Context context, Page model) {
        return new DefaultLayoutPagerPageOverlay(context, model);
    }
}
