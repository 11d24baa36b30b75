/*
 * A marked page that also holds the text of its note.
 */
package com.ralvavan.dp.bookmarks.model;

/**
 * A page with a note.
 */
public class BookmarkNote extends BookmarkItem {

    private final String note;

    public BookmarkNote(int articleId, int pageId, String label, String note) {
        super(articleId, pageId, label);
        this.note = note;
    }

    public String getNote() {
        return note;
    }
}
