/*
 * A list row that shows a bookmark's page label in the page-label text, with 16 dp of padding
 * scaled by screen density.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * A row of the bookmark list: the page's label.
 */
public class BookmarkListItem extends LinearLayout implements AFIGenItem {

    protected final TextView title;

    public BookmarkListItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        addView(title);
    }

    @Override
    public void updateModel(Object model) {
        // The model must be a Bookmark, otherwise the cast throws; the note row overrides this
        // method.
        title.setText(getContext().getString(R.string.afdpbm_page_label, ((Bookmark) model).getLabel()));
    }
}
