/*
 * Checks the physics page of sample issue 3: a ball falling to rest on the floor, a crate moved by
 * a drag, and a star released when the ball lands. setUp opens the reader, goes straight to the
 * page, and waits until the p-world element reports Loaded before any test reads positions.
 * Elements are looked up by id in the current layout container, and their positions come from
 * getBounds, which changes as the world steps.
 */
package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ActionRouter;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The physics page of the sample issue 3 (README, "Document format"), opened from the kiosk: its
 * world steps on a timer thread, so the waits are in real time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhysicsTest {

    /** The index of the physics page in the sample issue. */
    private static final int PHYSICS_PAGE = 11;

    private KioskTestSupport.Reading reading;
    private ReaderActivity reader;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        reading = KioskTestSupport.read("issue-3", "issue-3-content");
        reader = reading.open().get();
        reader.getReaderView().goToPage(PHYSICS_PAGE, false);
        // Loaded once its world is built.
        KioskTestSupport.waitFor(() -> element("p-world") != null
                && element("p-world").getLayoutElementDescription().getStatus().getState() == Status.LoadState.Loaded);
    }

    @After
    public void tearDown() {
        // The page's layout container is released before the server stops; reader is null if
        // opening failed in setUp.
        if (reader != null) reader.getReaderView().getCurrentLayoutContainer().release();
        reading.server.stop();
    }

    private LayoutElement<?> element(String id) {
        return ActionRouter.find(reader.getReaderView().getCurrentLayoutContainer(), id);
    }

    private double bottom(String id) {
        // For example, a ball with origin y 400 and height 40 has its bottom at 440.
        return element(id).getBounds().origin.y + element(id).getBounds().size.height;
    }

    @Test
    public void theBallFallsOntoTheFloorAndStopsThere() throws Exception {
        double start = element("p-ball").getBounds().origin.y;
        double floor = element("p-floor").getBounds().origin.y;
        // The ball counts as reaching the floor once its bottom is within 3 units of the floor's
        // top.
        KioskTestSupport.waitFor(() -> bottom("p-ball") > floor - 3);
        // Two readings taken 500 ms apart in real time must agree within 1 unit, which shows the
        // ball has stopped rather than only passed the floor.
        Thread.sleep(500);
        KioskTestSupport.waitFor(() -> true);
        double resting = element("p-ball").getBounds().origin.y;
        Thread.sleep(500);
        KioskTestSupport.waitFor(() -> true);
        assertEquals(resting, element("p-ball").getBounds().origin.y, 1);
        assertEquals(floor, bottom("p-ball"), 3);
        // The floor itself must not have moved.
        assertEquals(floor, element("p-floor").getBounds().origin.y, 0.5);
        // A fall of more than 100 units shows the ball actually dropped from where it started.
        assertTrue(resting > start + 100);
    }

    @Test
    public void draggingTheCrateMovesIt() throws Exception {
        Constants.Rect rect = element("p-crate").getRectInScreenPhone();
        double startX = element("p-crate").getBounds().origin.x;
        float x = (float) (rect.origin.x + rect.size.width / 2);
        float y = (float) (rect.origin.y + rect.size.height / 2);
        View window = reader.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        // Presses the crate's centre, moves right 8 px every 20 ms for five steps, and lifts 40 px
        // right at 120 ms; the crate must move more than 20 units.
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x + i * 8, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP, x + 40, y, 0));
        KioskTestSupport.waitFor(() -> element("p-crate").getBounds().origin.x > startX + 20);
    }

    @Test
    public void theBallHittingTheFloorReleasesTheStar() throws Exception {
        double start = element("p-star").getBounds().origin.y;
        double x = element("p-star").getBounds().origin.x;
        // The star counts as released once it has fallen more than 100 units from its start.
        KioskTestSupport.waitFor(() -> element("p-star").getBounds().origin.y > start + 100);
        // released where it was, it falls straight down
        assertEquals(x, element("p-star").getBounds().origin.x, 5);
    }
}
