package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.utils.DisplayStateType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Guided navigation on page 2 of the sample issue (a reading motion of two zones).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GuidedNavigationControllerTest {

    private KioskTestSupport.Reading reading;
    private ReaderActivity reader;

    @Before
    public void setUp() throws Exception {
        reading = KioskTestSupport.read("issue-1", "issue-1-content");
        reader = reading.open().get();
        reader.getReaderView().goToPage(1, false);
        // Waits for the page to be laid out, because toScreenPoint and the zone checks need its
        // real size.
        KioskTestSupport.waitFor(() -> page().getWidth() > 0);
    }

    @After
    public void tearDown() {
        reading.server.stop();
    }

    private LayoutContainer page() {
        return reader.getReaderView().getCurrentLayoutContainer();
    }

    /** Taps the page at a point given in fractions of the page. */
    private void tapAt(double x, double y) throws Exception {
        // Page fractions become screen coordinates. Subtracting the reader view's screen origin
        // gives the view-local point that tap takes: screen (300, 500) with origin (0, 80) taps at
        // (300, 420).
        com.ralvavan.dp.reader.model.Constants.Point screen = page().toScreenPoint(new com.ralvavan.dp.reader.model.Constants.Point(x, y));
        int[] origin = new int[2];
        reader.getReaderView().getLocationOnScreen(origin);
        ReaderBarsControllerTest.tap(reader.getReaderView(), (float) screen.x - origin[0], (float) screen.y - origin[1]);
    }

    /** Waits until the page is zoomed in with the zone (fractions of the page) in view. */
    private void waitForZone(double x, double y, double width, double height) throws Exception {
        KioskTestSupport.waitFor(() -> {
            LayoutContainer page = page();
            double w = page.getContentWidth();
            double h = page.getContentHeight();
            // Requires the zoom to be finished and above 1. Each zone edge in content pixels must
            // lie inside the scrolled view, with 1 px of slack for rounding. For a zone at x 0.05,
            // width 0.45, and content 2000 wide, pixels 100 to 1000 must lie within scrollX - 1 to
            // scrollX + width + 1.
            return !page.getAnimationsManager().isAnimating() && page.getScale() > 1
                    && x * w >= page.getScrollX() - 1 && (x + width) * w <= page.getScrollX() + page.getWidth() + 1
                    && y * h >= page.getScrollY() - 1 && (y + height) * h <= page.getScrollY() + page.getHeight() + 1;
        });
    }

    @Test
    public void aTapOnTheMotionShowsTheDetectorAndHighlightsItsZone() throws Exception {
        // (0.25, 0.2) lies inside the first zone, which spans x 0.05 to 0.5 and y 0.05 to 0.35.
        tapAt(0.25, 0.2);
        KioskTestSupport.waitFor(() -> reader.getBarsController().getDetectorBar().getDisplayStateType() == DisplayStateType.ADDED);
        assertTrue(reader.getGuidedNavigationController().getCurrentDetection() != null);
        assertEquals("lilies", reader.getGuidedNavigationController().getCurrentDetection().getZone().getSceneID());
        // The menu bar stays hidden while the detector bar is shown.
        assertEquals(DisplayStateType.REMOVED, reader.getBarsController().getMenuBarState());
        java.lang.reflect.Field rects = LayoutContainer.class.getDeclaredField("highlightRects");
        rects.setAccessible(true);
        // The highlight rectangles are private. A non-empty list means the zone is highlighted.
        KioskTestSupport.waitFor(() -> !((java.util.List<?>) rects.get(page())).isEmpty());
    }

    @Test
    public void navigationStepsThroughTheZonesAndCloseReturnsToThePage() throws Exception {
        tapAt(0.25, 0.2);
        KioskTestSupport.waitFor(() -> reader.getBarsController().getDetectorBar().getDisplayStateType() == DisplayStateType.ADDED);
        // Child 1 of the detector bar starts guided navigation at the first zone.
        reader.getBarsController().getDetectorBar().getChildAt(1).performClick();
        waitForZone(0.05, 0.05, 0.45, 0.3);
        // The zones differ in size, so the second one must be shown at a different zoom.
        double zone1Scale = page().getScale();
        KioskTestSupport.waitFor(() -> reader.getBarsController().getNavigationBar().getDisplayStateType() == DisplayStateType.ADDED);

        // The navigation bar children are used by index: 1 goes to the next zone, 0 to the
        // previous one, 6 is text, and 7 closes.
        reader.getBarsController().getNavigationBar().getChildAt(1).performClick();
        waitForZone(0.5, 0.4, 0.35, 0.25);
        assertTrue(page().getScale() != zone1Scale);
        // Text: the reflowed reading starts again at the first zone
        reader.getBarsController().getNavigationBar().getChildAt(6).performClick();
        waitForZone(0.05, 0.05, 0.45, 0.3);
        reader.getBarsController().getNavigationBar().getChildAt(1).performClick();
        waitForZone(0.5, 0.4, 0.35, 0.25);
        reader.getBarsController().getNavigationBar().getChildAt(0).performClick();
        waitForZone(0.05, 0.05, 0.45, 0.3);

        reader.getBarsController().getNavigationBar().getChildAt(7).performClick();
        // Closing returns the page to scale 1 once the animation ends.
        KioskTestSupport.waitFor(() -> page().getScale() == 1 && !page().getAnimationsManager().isAnimating());
        KioskTestSupport.waitFor(() -> reader.getBarsController().getNavigationBar().getDisplayStateType() == DisplayStateType.REMOVED);
    }

    @Test
    public void aTapOutsideAnyMotionShowsNoGuidedBar() throws Exception {
        // (0.5, 0.9) lies outside both zones, so the tap toggles the menu bar instead.
        tapAt(0.5, 0.9);
        KioskTestSupport.waitFor(() -> reader.getBarsController().getMenuBarState() == DisplayStateType.ADDED);
        assertEquals(DisplayStateType.REMOVED, reader.getBarsController().getDetectorBar().getDisplayStateType());
        assertFalse(reader.getGuidedNavigationController().getCurrentDetection() != null);
    }
}
