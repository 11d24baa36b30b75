/*
 * A note row: the page label from the parent row, with the note text below it in dark grey.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.model.BookmarkNote;

/**
 * A row of the note list: the page's label and its note.
 */
public class BookmarkNoteListItem extends BookmarkListItem {

    private final TextView note;

    public BookmarkNoteListItem(Context context) {
        super(context);
        note = new TextView(context);
        note.setTextColor(Color.DKGRAY);
        addView(note);
    }

    @Override
    public void updateModel(Object model) {
        // The model must be a BookmarkNote, otherwise the cast throws.
        BookmarkNote bookmarkNote = (BookmarkNote) model;
        title.setText(getContext().getString(R.string.afdpbm_page_label, bookmarkNote.getLabel()));
        note.setText(bookmarkNote.getNote());
    }
}
