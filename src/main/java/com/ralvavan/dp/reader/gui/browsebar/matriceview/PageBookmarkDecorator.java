/*
 * Draws up to two square icons along the top edge of a thumbnail, going right to left: the
 * bookmark sits in the corner and the note to its left. A flag that is off at construction leaves
 * that drawable null, and it is skipped.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ralvavan.utils.widgets.imageview.AQImageView;

/**
 * Draws a bookmark and/or a note icon at the top right of a page thumbnail.
 */
public class PageBookmarkDecorator implements AQImageView.ImageDecorator {

    private final Drawable bookmark;
    private final Drawable note;

    public PageBookmarkDecorator(Context context, int bookmarkDrawableRes, int noteDrawableRes, boolean showBookmark, boolean showNote) {
        bookmark = showBookmark ? context.getResources().getDrawable(bookmarkDrawableRes) : null;
        note = showNote ? context.getResources().getDrawable(noteDrawableRes) : null;
    }

    @Override
    public void draw(Canvas canvas, ImageView view) {
        // Each icon's side is a fifth of the view's width, at least 1 px; on a 200 px thumbnail
        // the icons are 40 px, the bookmark spanning x 160 to 200 and the note 120 to 160.
        int size = Math.max(1, view.getWidth() / 5);
        int right = view.getWidth();
        for (Drawable icon : new Drawable[] {bookmark, note}) {
            // A missing icon leaves no gap, so a note shown alone sits in the corner.
            if (icon == null) continue;
            icon.setBounds(right - size, 0, right, size);
            icon.draw(canvas);
            right -= size;
        }
    }

    public boolean showsBookmark() {
        return bookmark != null;
    }

    public boolean showsNote() {
        return note != null;
    }
}
