package com.ralvavan.dp.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.PageBookmarkDecorator;
import com.ralvavan.utils.ActivityExtraReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Bookmarks and notes in the sample issue opened from the kiosk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class BookmarksTest {

    private KioskTestSupport.Reading reading;
    private ReaderActivity reader;
    private ActivityController<ReaderActivity> controller;

    @Before
    public void setUp() throws Exception {
        reading = KioskTestSupport.read("issue-1", "issue-1-content");
        reader = open();
        // bookmark page 2, and a note on page 3
        reader.getReaderView().goToPage(1, false);
        BookmarkManager.getInstance(reader).getBookmarkButton().performClick();
        reader.getReaderView().goToPage(2, false);
        BookmarkManager.getInstance(reader).getBookmarkNoteButton().performClick();
        // The note button opens a dialog whose view is the text field for the note.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Benches under the old trees");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the note is stored, so no test reads the bookmarks before it is there.
        KioskTestSupport.waitFor(() -> BookmarkManager.getInstance(reader).getBookmarkNote(1, 0) != null);
    }

    @After
    public void tearDown() {
        reading.server.stop();
    }

    private ReaderActivity open() throws Exception {
        controller = reading.open();
        return controller.get();
    }

    /** Opens the list as its menu button does, after a restart of the app. */
    private BookmarkListActivity openListAfterRestart() throws Exception {
        // the app's process ends with its reader, and the work it left pending
        controller.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // The old reader is destroyed first, so the reopened one gets its bookmarks from what was
        // stored, not from the old reader.
        KioskTestSupport.newProcess();
        reader = open();
        BookmarkManager.getInstance(reader).getShowBookmarksButton().performClick();
        // Robolectric records the started intent without launching it, so the list is built from
        // that intent here.
        Intent list = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookmarkListActivity.class.getName(), list.getComponent().getClassName());
        BookmarkListActivity activity = Robolectric.buildActivity(BookmarkListActivity.class, list).setup().visible().get();
        // Rows appear only once the list has loaded, so at least one row must be there before a
        // test touches it.
        KioskTestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.bookmarkListView)).getChildCount() > 0);
        return activity;
    }

    /** A tap or a horizontal swipe on the row, through the list screen's window as a finger gives it. */
    private static void gesture(BookmarkListActivity list, View row, float fromX, float toX) {
        // Events go to the decor view in window coordinates, so they pass through the whole list
        // screen as a finger's would. The y is the row's centre: a row at window y 300 and 80 high
        // gives 340.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        View view = list.getWindow().getDecorView();
        float y = at[1] + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Equal x values send no move, which makes this a tap. Different ones make a horizontal
        // swipe.
        if (fromX != toX) view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void bookmarksAndNotesAreListedInPageOrderAfterARestart() throws Exception {
        BookmarkListActivity list = openListAfterRestart();
        ListView bookmarks = (ListView) list.findViewById(R.id.bookmarkListView);
        ListView notes = (ListView) list.findViewById(R.id.bookmarkNoteListView);
        // Only the bookmark list is visible at first, but the note list's adapter is already
        // filled.
        assertTrue(bookmarks.isShown() && !notes.isShown());
        assertEquals(1, bookmarks.getAdapter().getCount());
        // The page id matches the page index given to goToPage in setUp.
        assertEquals(1, ((Bookmark) bookmarks.getAdapter().getItem(0)).getPageId());
        assertEquals("Benches under the old trees", ((BookmarkNote) notes.getAdapter().getItem(0)).getNote());
        assertEquals(1, ((BookmarkNote) notes.getAdapter().getItem(0)).getArticleId());
    }

    @Test
    public void theBookmarkStripShowsAfterGoingToABookmarkedPage() throws Exception {
        reader.getReaderView().goToPage(1, false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
        com.ralvavan.dp.bookmarks.menubar.BookmarkBar strip = reader.getBarsController().getBookmarkBar();
        assertTrue(strip.isShown());
        assertTrue(((android.widget.TextView) strip.getChildAt(0)).getText().toString().startsWith("Page bookmarked"));
    }

    @Test
    public void aTapInTheListGoesToThePage() throws Exception {
        BookmarkListActivity list = openListAfterRestart();
        // Equal start and end x, so this is a tap on the first row.
        gesture(list, ((ListView) list.findViewById(R.id.bookmarkListView)).getChildAt(0), 100, 100);
        assertTrue(list.isFinishing());
        // The reader here is the reopened one, since openListAfterRestart replaces it.
        KioskTestSupport.waitFor(() -> reader.getReaderView().getCurrentPageIndex() == 1);
    }

    @Test
    public void aSwipeRemovesTheItemAndAnEmptiedListCloses() throws Exception {
        BookmarkListActivity list = openListAfterRestart();
        // A swipe from x 50 to 600 removes the only bookmark, which empties the list.
        gesture(list, ((ListView) list.findViewById(R.id.bookmarkListView)).getChildAt(0), 50, 600);
        KioskTestSupport.waitFor(list::isFinishing);
        KioskTestSupport.waitFor(() -> BookmarkManager.getInstance(reader).getCurrentBookmarkIssue().getBookmarks().isEmpty());
        // Removing the bookmark leaves the note on the other page in place.
        assertEquals(1, BookmarkManager.getInstance(reader).getCurrentBookmarkIssue().getBookmarkNotes().size());
    }

    @Test
    public void thePageGridMarksTheBookmarkedAndAnnotatedPages() throws Exception {
        // The grid gets its document from ActivityExtraReference, not from the intent, so it must
        // be set before the activity is built.
        ActivityExtraReference.getInstance().setExtras(MatriceViewActivity.class, reader.getDocument(), null);
        ActivityController<MatriceViewActivity> gridController = Robolectric.buildActivity(MatriceViewActivity.class, new Intent().putExtra("ArticleID", "1")).setup().visible();
        MatriceViewActivity grid = gridController.get();
        GridView pages = (GridView) ((android.view.ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        // The sample issue has three pages, and the cells are bound only after layout.
        KioskTestSupport.waitFor(() -> pages.getChildCount() == 3);
        // A cell's decorator is private. Null means the page has neither a bookmark nor a note.
        Field decorator = com.ralvavan.dp.reader.gui.browsebar.matriceview.MatricePageGridItem.class.getDeclaredField("currentDecorator");
        decorator.setAccessible(true);
        assertEquals(null, decorator.get(pages.getChildAt(0)));
        PageBookmarkDecorator page2 = (PageBookmarkDecorator) decorator.get(pages.getChildAt(1));
        PageBookmarkDecorator page3 = (PageBookmarkDecorator) decorator.get(pages.getChildAt(2));
        assertNotNull(page2);
        assertTrue(page2.showsBookmark() && !page2.showsNote());
        assertTrue(page3.showsNote() && !page3.showsBookmark());
        // a grid left open would bind its cells in the next test, with that test's bookmark manager
        gridController.pause().stop().destroy();
    }
}
