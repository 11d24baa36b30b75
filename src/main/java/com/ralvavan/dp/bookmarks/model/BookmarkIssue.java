/*
 * Holds one issue's bookmark and note lists, which callers change directly, and turns them into
 * one JSON object and back.
 */
package com.ralvavan.dp.bookmarks.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks and notes of one issue, kept as JSON.
 */
public class BookmarkIssue {

    private final List<Bookmark> bookmarks = new ArrayList<Bookmark>();
    private final List<BookmarkNote> bookmarkNotes = new ArrayList<BookmarkNote>();

    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    public List<BookmarkNote> getBookmarkNotes() {
        return bookmarkNotes;
    }

    /**
     * Writes {"bookmarks":[{article, page, label}], "notes":[{article, page, label, note}]},
     * keeping list order.
     */
    public String toJson() throws JSONException {
        JSONArray marks = new JSONArray();
        for (Bookmark bookmark : bookmarks) {
            marks.put(new JSONObject().put("article", bookmark.getArticleId()).put("page", bookmark.getPageId()).put("label", bookmark.getLabel()));
        }
        JSONArray notes = new JSONArray();
        for (BookmarkNote note : bookmarkNotes) {
            notes.put(new JSONObject().put("article", note.getArticleId()).put("page", note.getPageId()).put("label", note.getLabel()).put("note", note.getNote()));
        }
        return new JSONObject().put("bookmarks", marks).put("notes", notes).toString();
    }

    /**
     * Both arrays and every field must be present and typed; any missing key throws JSONException,
     * and no partial issue is returned.
     */
    public static BookmarkIssue fromJson(String json) throws JSONException {
        BookmarkIssue issue = new BookmarkIssue();
        JSONObject object = new JSONObject(json);
        JSONArray marks = object.getJSONArray("bookmarks");
        for (int i = 0; i < marks.length(); i++) {
            JSONObject mark = marks.getJSONObject(i);
            issue.bookmarks.add(new Bookmark(mark.getInt("article"), mark.getInt("page"), mark.getString("label")));
        }
        JSONArray notes = object.getJSONArray("notes");
        for (int i = 0; i < notes.length(); i++) {
            JSONObject note = notes.getJSONObject(i);
            issue.bookmarkNotes.add(new BookmarkNote(note.getInt("article"), note.getInt("page"), note.getString("label"), note.getString("note")));
        }
        return issue;
    }
}
