package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.Page;

/**
 * A view laid over a page of the reader, given the next page when the reader reuses it.
 */
public abstract class AbsLayoutPagerPageOverlay extends FrameLayout {

    /**
     * The page is not kept here; subclasses take it from their own constructor and from setModel.
     */
    public AbsLayoutPagerPageOverlay(Context context, Page page) {
        super(context);
    }

    /** Stops following the page. */
    public abstract void recycle();

    /** Follows another page. */
    public abstract void setModel(Page page);
}
