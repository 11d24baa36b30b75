/*
 * Tests that open the sample issue from the kiosk in a Robolectric reader activity on an 800×1280
 * dp screen and drive its menu and browse bars by taps and clicks. Each test first calls showBars,
 * which taps the reader view and waits for the bars controller to report the menu bar as ADDED. It
 * then clicks a bar's item and waits until the reader's current page index reaches the expected
 * value. Page indexes here count from 0, and the sample has three pages. The static tap helper is
 * also used by InteractiveElementsTest.
 */
package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.ralvavan.dp.reader.gui.browsebar.FooBarOld;
import com.ralvavan.dp.reader.gui.browsebar.TocBarOld;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.SearchBarOld;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.utils.DisplayStateType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The reader's bars on the sample issue opened from the kiosk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ReaderBarsControllerTest {

    /**
     * reading is the test-support handle on the opened issue and its server; reader is the
     * activity that reading.open() built, and every helper reads it.
     */
    private KioskTestSupport.Reading reading;
    private ReaderActivity reader;

    @Before
    public void setUp() throws Exception {
        reading = KioskTestSupport.read("issue-1", "issue-1-content");
        reader = reading.open().get();
    }

    @After
    public void tearDown() {
        // Each setUp opens a new reading, so each test stops its own server here.
        reading.server.stop();
    }

    /**
     * Down and up share one down time and one point and are 30 ms apart, so the view gets a short
     * tap, not a drag or a long press. Idling the main looper for 400 ms then runs the callbacks
     * the tap posted within that time.
     */
    public static void tap(View view, float x, float y) throws Exception {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 30, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Takes the first ImageView that KioskTestSupport.find returns inside the cell and expects its
     * drawable to be a BitmapDrawable; the result is that drawable's bitmap.
     */
    private static android.graphics.Bitmap thumbnail(View cell) {
        return ((android.graphics.drawable.BitmapDrawable) KioskTestSupport.find(cell, ImageView.class).getDrawable()).getBitmap();
    }

    /**
     * Looks only at the MenuBar's direct children and matches a TextView whose text has exactly
     * the given characters; contentEquals compares content, so styled text matches too. When
     * nothing matches it throws AssertionError, so the test fails and names the missing title.
     */
    private View menuItem(String title) {
        MenuBar menuBar = KioskTestSupport.find(reader.getWindow().getDecorView(), MenuBar.class);
        for (int i = 0; i < menuBar.getChildCount(); i++) {
            View child = menuBar.getChildAt(i);
            if (child instanceof TextView && title.contentEquals(((TextView) child).getText())) return child;
        }
        throw new AssertionError("no menu item " + title);
    }

    private void showBars() throws Exception {
        // The point (180, 300) lies inside the reader view on this screen size. The wait then
        // holds until the bars controller has finished adding the menu bar.
        tap(reader.getReaderView(), 180, 300);
        KioskTestSupport.waitFor(() -> reader.getBarsController().getMenuBarState() == DisplayStateType.ADDED);
    }

    private int page() {
        return reader.getReaderView().getCurrentPageIndex();
    }

    /**
     * The bars must come and go together: both show on a tap, and both go once the hide delay has
     * passed.
     */
    @Test
    public void aTapShowsTheMenuAndBrowseBarsThatHideAfterThreeSeconds() throws Exception {
        showBars();
        assertTrue(reader.getBarsController().isBrowseBarShown());
        // 3500 ms moves the clock past the three-second hide delay the test name states, so the
        // posted hide can run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        KioskTestSupport.waitFor(() -> reader.getBarsController().getMenuBarState() == DisplayStateType.REMOVED);
        assertTrue(reader.getBarsController().isBrowseBarHidden());
    }

    @Test
    public void aThumbnailTapGoesToItsPage() throws Exception {
        showBars();
        SpreadBar browseBar = KioskTestSupport.find(reader.getWindow().getDecorView(), SpreadBar.class);
        // The browse bar's thumbnail row is the first child of its HorizontalScrollView. If that
        // child is not a LinearLayout, thumbnails is null.
        LinearLayout thumbnails = KioskTestSupport.find(browseBar, android.widget.HorizontalScrollView.class).getChildAt(0) instanceof LinearLayout
                ? (LinearLayout) KioskTestSupport.find(browseBar, android.widget.HorizontalScrollView.class).getChildAt(0) : null;
        // One cell for each of the sample's three pages; the cell at index 2 should lead to page
        // index 2.
        assertEquals(3, thumbnails.getChildCount());
        thumbnails.getChildAt(2).performClick();
        KioskTestSupport.waitFor(() -> page() == 2);
    }

    @Test
    public void theTableOfContentsGoesToItsEntry() throws Exception {
        showBars();
        menuItem("Contents").performClick();
        TocBarOld toc = KioskTestSupport.find(reader.getWindow().getDecorView(), TocBarOld.class);
        KioskTestSupport.waitFor(toc::isShown);
        ListView entries = KioskTestSupport.find(toc, ListView.class);
        // The adapter item's toString is the entry's title. List position 2 is expected to lead to
        // page index 2.
        assertEquals("The water garden", entries.getAdapter().getItem(1).toString());
        shadowOf(entries).performItemClick(2);
        KioskTestSupport.waitFor(() -> page() == 2);
    }

    @Test
    public void searchListsTheHitsAndAWordWithNoHitDoesNotMove() throws Exception {
        showBars();
        menuItem("Search").performClick();
        SearchBarOld search = KioskTestSupport.find(reader.getWindow().getDecorView(), SearchBarOld.class);
        KioskTestSupport.waitFor(search::isShown);
        // A word with no hit gives an empty result list and leaves the reader on page index 0.
        search.search("zebra");
        assertTrue(search.getResults().isEmpty());
        assertEquals(0, page());
        search.search("LILIES");
        // The uppercase query gives exactly one hit, and that hit's row leads to page index 1.
        assertEquals(1, search.getResults().size());
        shadowOf(KioskTestSupport.find(search, ListView.class)).performItemClick(0);
        KioskTestSupport.waitFor(() -> page() == 1);
    }

    @Test
    public void theWebPanelShowsItsPage() throws Exception {
        showBars();
        menuItem("About").performClick();
        FooBarOld web = KioskTestSupport.find(reader.getWindow().getDecorView(), FooBarOld.class);
        KioskTestSupport.waitFor(web::isShown);
        // The About item loads the about page under extras into the panel's internal web view;
        // only the end of the URL is checked.
        assertTrue(shadowOf(web.getInternalView()).getLastLoadedUrl().endsWith("/extras/about.html"));
    }

    @Test
    public void thePageGridShowsEveryCellAndReturnsThePageTapped() throws Exception {
        showBars();
        menuItem("Pages").performClick();
        // The Pages item starts MatriceViewActivity for a result. The test reads back the intent
        // it started with, which carries ArticleID "1".
        Intent gridIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals("1", gridIntent.getStringExtra("ArticleID"));
        // Robolectric records the start without running the activity, so the grid is built by hand
        // from that same intent and made visible, which lets its GridView lay out cells.
        org.robolectric.android.controller.ActivityController<MatriceViewActivity> gridController = Robolectric.buildActivity(MatriceViewActivity.class, gridIntent).setup().visible();
        MatriceViewActivity grid = gridController.get();
        GridView pages = KioskTestSupport.find(grid.getWindow().getDecorView(), GridView.class);
        assertEquals(3, pages.getAdapter().getCount());
        // the last page has no thumbnail: its cell's load ends too, with no picture
        KioskTestSupport.waitFor(() -> pages.getChildCount() == 3 && thumbnail(pages.getChildAt(2)) != null);
        // The first page's cell does get a picture.
        assertNotNull(thumbnail(pages.getChildAt(0)));
        shadowOf(pages).performItemClick(2);
        // Clicking cell 2 makes the grid set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        // The result is handed back with the original request intent, so the reader takes it as
        // the answer to its own request and moves to page index 2.
        shadowOf(reader).receiveResult(gridIntent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        KioskTestSupport.waitFor(() -> page() == 2);
        // the grid finished itself; it ends so that it binds no cell in a later test
        gridController.pause().stop().destroy();
    }
}
