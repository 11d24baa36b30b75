package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A list item view that shows a model; AFGenAdapter makes it through its (Context) constructor.
 */
public abstract class AFItem<T> extends LinearLayout implements AFIGenItem<T> {

    /**
     * Subclasses need a public (Context) constructor too, since AFGenAdapter looks it up by
     * reflection.
     */
    public AFItem(Context context) {
        super(context);
    }

    @Override
    public abstract void updateModel(T model);
}
