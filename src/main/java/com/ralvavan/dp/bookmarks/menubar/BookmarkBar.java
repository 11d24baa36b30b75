package com.ralvavan.dp.bookmarks.menubar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.bookmarks.R;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * A strip under the menu bar that tells whether the page shown is bookmarked, and its note.
 */
public class BookmarkBar extends RemoveableLinearLayout {

    private final TextView text;
    private final int menuBarHeight;
    /**
     * Posting to the main looper makes the removal run on the UI thread whichever thread schedules
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is what lets removeCallbacks cancel a pending removal.
     */
    private final Runnable removal = new Runnable() {
        @Override
        public void run() {
            removeFromParentView();
        }
    };

    /**
     * @param menuBarHeight the menu bar's height, in dp
     */
    public BookmarkBar(Context context, int menuBarHeight) {
        super(context);
        this.menuBarHeight = menuBarHeight;
        setBackgroundColor(Color.argb(200, 255, 193, 7));
        text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starts at the top, then moves under the menu bar when asked.
        initBookmarkBar(false);
    }

    /**
     * Places the strip: under the menu bar when it shows, else at the top.
     */
    public void initBookmarkBar(boolean underMenuBar) {
        // A 32 dp strip at the top, which needs a FrameLayout parent for these params.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 32), Gravity.TOP);
        // menuBarHeight is in dp and converted here.
        params.topMargin = underMenuBar ? Pixels.convertDipsToPixels(getContext(), menuBarHeight) : 0;
        setLayoutParams(params);
    }

    /**
     * Shows the strip only when the page has a bookmark or a note, with what it has.
     */
    public void updateBookmarkBarVisibility() {
        BookmarkManager manager = BookmarkManager.getInstance(getContext());
        int article = manager.getCurrentArticle();
        int page = manager.getCurrentPage();
        // Before isAtPage the indexes are -1, so nothing matches and the strip hides.
        boolean bookmarked = manager.getBookmark(article, page) != null;
        BookmarkNote note = manager.getBookmarkNote(article, page);
        StringBuilder message = new StringBuilder();
        if (bookmarked) message.append(getContext().getString(R.string.afdpbm_page_bookmarked));
        // The dash separates the two parts only when the page has both a bookmark and a note.
        if (note != null) message.append(message.length() > 0 ? " \u2014 " : "").append(note.getNote());
        text.setText(message);
        setVisibility(message.length() > 0 ? VISIBLE : GONE);
    }

    public void displayWithAnimation() {
        // Cancels a running fade so it cannot override this one. setListener(null) clears any
        // listener left from an earlier animation.
        animate().cancel();
        setDisplayStateType(com.ralvavan.utils.DisplayStateType.ADDED);
        animate().alpha(1f).setDuration(200).setListener(null);
    }

    public void removeBookmarkBarAfter(int delay) {
        // Dropping the pending removal first means only the latest delay, in milliseconds, counts.
        handler.removeCallbacks(removal);
        handler.postDelayed(removal, delay);
    }

    public void cancelRemovingBookmarkBar() {
        handler.removeCallbacks(removal);
    }

    /**
     * Moves the strip under the menu bar.
     */
    public void moveBookmarkBarDown() {
        initBookmarkBar(true);
    }

    /**
     * Hides the strip at once.
     */
    public void forceHide() {
        // Cancelling first stops a pending removal from running after the strip is already gone.
        cancelRemovingBookmarkBar();
        removeFromParentView();
    }
}
