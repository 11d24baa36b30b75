/*
 * Keeps the bookmarks and notes of one issue as a JSON file in the app's files, and builds the
 * buttons and note dialog that change them. initialize must run before the rest, because the other
 * calls use the loaded issue and the file. isAtPage records the page shown, and toggleBookmark and
 * setNote act on that page. Each change is saved to the file at once, and the bookmark button's
 * star is refreshed. A tap in the list goes to the registered listener.
 */
package com.ralvavan.dp.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkIssue;
import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.crypto.MD5;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * The bookmarks and notes of the open issue, kept on the device per issue, and the menu buttons
 * that set them on the page shown and list them.
 */
public class BookmarkManager {

    /**
     * Told when the user picks a bookmark or note in the list.
     */
    public interface BookmarkManagerListener {
        void onBookmarkItemSelected(BookmarkItem bookmarkItem);
    }

    /**
     * One shared manager; the context given by the first getInstance call is the one kept.
     */
    private static BookmarkManager instance;

    private final Context context;
    private BookmarkManagerListener listener;
    private BookmarkIssue issue;
    private File file;
    private TextView bookmarkButton;
    private TextView noteButton;
    private TextView listButton;
    private AlertDialog noteDialog;
    /**
     * Article and page are -1, and the label empty, until isAtPage is first called.
     */
    private int article = -1;
    private int page = -1;
    private String label = "";

    private BookmarkManager(Context context) {
        this.context = context;
    }

    public static synchronized BookmarkManager getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkManager(context);
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        // Any open note dialog is closed before the manager is dropped, so the next getInstance
        // builds a fresh one.
        if (instance != null) instance.dismissPopups();
        instance = null;
    }

    /**
     * Reads the bookmarks of the issue in that folder.
     */
    public void initialize(String documentPath) {
        // Each issue has its own file, named by the MD5 hash of its document path, in the
        // "bookmarks" folder.
        File folder = new File(context.getFilesDir(), "bookmarks");
        folder.mkdirs();
        file = new File(folder, MD5.getHashString(documentPath) + ".json");
        // The issue starts empty. When the file cannot be read or parsed, the error is only logged
        // and the empty issue stays, so the next save writes over that file.
        issue = new BookmarkIssue();
        try {
            if (file.isFile()) issue = BookmarkIssue.fromJson(FileUtils.readFileToString(file, "UTF-8"));
        } catch (Exception e) {
            Log.e("BookmarkManager", "bookmarks not read", e);
        }
    }

    public boolean isInitialized() {
        return issue != null;
    }

    /**
     * A write failure is only logged; the in-memory lists keep the change.
     */
    private void save() {
        try {
            FileUtils.writeStringToFile(file, issue.toJson(), "UTF-8");
        } catch (Exception e) {
            Log.e("BookmarkManager", "bookmarks not saved", e);
        }
    }

    public void setBookmarkManagerListener(BookmarkManagerListener listener) {
        this.listener = listener;
    }

    public void onBookmarkItemSelected(BookmarkItem item) {
        if (listener != null) listener.onBookmarkItemSelected(item);
    }

    public BookmarkIssue getCurrentBookmarkIssue() {
        return issue;
    }

    /**
     * The reader shows another page.
     *
     * @param realLabel      the page's label in the document, may be empty
     * @param displayedLabel the label the reader shows
     */
    public void isAtPage(int articleIndex, int pageIndex, String realLabel, String displayedLabel) {
        article = articleIndex;
        page = pageIndex;
        // For example, real label "iv" and shown label "5" give "iv/5". An empty or null real
        // label gives just "5".
        label = realLabel != null && realLabel.length() > 0 ? realLabel + "/" + displayedLabel : displayedLabel;
        updateButtons();
    }

    public int getCurrentArticle() {
        return article;
    }

    public int getCurrentPage() {
        return page;
    }

    /**
     * Linear search that returns the first bookmark at that article and page, or null before
     * initialize.
     */
    public synchronized Bookmark getBookmark(int articleIndex, int pageIndex) {
        if (issue == null) return null;
        for (Bookmark bookmark : issue.getBookmarks()) {
            if (bookmark.isAt(articleIndex, pageIndex)) return bookmark;
        }
        return null;
    }

    public synchronized BookmarkNote getBookmarkNote(int articleIndex, int pageIndex) {
        if (issue == null) return null;
        for (BookmarkNote note : issue.getBookmarkNotes()) {
            if (note.isAt(articleIndex, pageIndex)) return note;
        }
        return null;
    }

    public synchronized void remove(Bookmark bookmark) {
        // Removes that same object from the list; initialize must have run first.
        issue.getBookmarks().remove(bookmark);
        save();
    }

    public synchronized void remove(BookmarkNote note) {
        issue.getBookmarkNotes().remove(note);
        save();
    }

    /**
     * Adds a bookmark on the page shown, or removes it.
     */
    public synchronized void toggleBookmark() {
        // For example, with no bookmark at article 0, page 3, the first call adds one and the
        // second removes it. Each call saves and updates the star.
        Bookmark bookmark = getBookmark(article, page);
        if (bookmark != null) {
            issue.getBookmarks().remove(bookmark);
        } else {
            issue.getBookmarks().add(new Bookmark(article, page, label));
        }
        save();
        updateButtons();
    }

    /**
     * Sets the note of the page shown; an empty text removes it.
     */
    public synchronized void setNote(String text) {
        // Any old note on the page is removed first, so a page has at most one note. The text is
        // trimmed, and blank or null text leaves the page with no note.
        BookmarkNote note = getBookmarkNote(article, page);
        if (note != null) issue.getBookmarkNotes().remove(note);
        if (text != null && text.trim().length() > 0) issue.getBookmarkNotes().add(new BookmarkNote(article, page, label, text.trim()));
        save();
        updateButtons();
    }

    private TextView button(String text, View.OnClickListener onClick) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // 12 dp of side padding, scaled by screen density.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(onClick);
        return button;
    }

    /**
     * @return the button that bookmarks the page shown, or removes its bookmark
     */
    public View getBookmarkButton() {
        if (bookmarkButton == null) {
            // Starts as an outline star; updateButtons turns it into a filled star when the page
            // is bookmarked.
            bookmarkButton = button("\u2606", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBookmark();
                }
            });
            // Sets the star to match the page shown as soon as the button is made.
            updateButtons();
        }
        return bookmarkButton;
    }

    /**
     * @return the button that adds or edits the note of the page shown
     */
    public View getBookmarkNoteButton() {
        if (noteButton == null) {
            noteButton = button(context.getString(R.string.afdpbm_note), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoteDialog();
                }
            });
        }
        return noteButton;
    }

    /**
     * @return the button that opens the list of bookmarks and notes
     */
    public View getShowBookmarksButton() {
        if (listButton == null) {
            listButton = button(context.getString(R.string.afdpbm_list), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list opens only when there is at least one bookmark or note.
                    if (!issue.getBookmarks().isEmpty() || !issue.getBookmarkNotes().isEmpty()) {
                        context.startActivity(new Intent(context, BookmarkListActivity.class));
                    }
                }
            });
        }
        return listButton;
    }

    private void updateButtons() {
        // Only the bookmark button shows state; the note and list buttons keep fixed text.
        if (bookmarkButton != null) bookmarkButton.setText(getBookmark(article, page) != null ? "\u2605" : "\u2606");
    }

    private void showNoteDialog() {
        final EditText text = new EditText(context);
        BookmarkNote note = getBookmarkNote(article, page);
        // The dialog starts with the page's current note. OK passes the text to setNote, and
        // Cancel changes nothing.
        if (note != null) text.setText(note.getNote());
        noteDialog = new AlertDialog.Builder(context).setTitle(R.string.afdpbm_note).setView(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setNote(text.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public boolean isPopupShowing() {
        // Checks whether the last note dialog made is still on screen.
        return noteDialog != null && noteDialog.isShowing();
    }

    public void dismissPopups() {
        if (isPopupShowing()) noteDialog.dismiss();
    }
}
