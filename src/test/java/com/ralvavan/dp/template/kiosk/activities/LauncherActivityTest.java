/*
 * Robolectric tests of the launcher activity against a kiosk server that each test starts: the
 * store grid with each issue's cover, title, date, price and action text; the switch between grid
 * and pager; the library shortcut and tab extra; and the saved list shown after the server stops.
 * setUp calls KioskTestSupport.newProcess before starting the server, and tearDown stops the
 * server unless a test has already stopped it and set the field to null. Every test opens the
 * activity through launch(), so its assertions run only after the issue data is ready and the
 * first catalogue title is on screen.
 */
package com.ralvavan.dp.template.kiosk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.moosepeterson.wrpdbtj.R;
import com.ralvavan.dp.template.kiosk.controller.IssueDataController;
import com.ralvavan.dp.template.kiosk.ui.ListIssueViewSwitcher;
import com.ralvavan.utils.widgets.AsyncImageView;

import kioskserver.KioskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Set to null by the offline test after it stops the server itself, so tearDown does not stop
     * it a second time.
     */
    private KioskServer server;

    @Before
    public void setUp() throws Exception {
        KioskTestSupport.newProcess();
        server = KioskTestSupport.startServer();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The wait then needs
     * both IssueDataController's ready flag and the "Spring Special" text, because data can be
     * ready before the cells that show it are drawn.
     */
    private ActivityController<LauncherActivity> launch() throws Exception {
        final ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        KioskTestSupport.waitFor(() -> IssueDataController.getInstance(controller.get()).isDataReady()
                && texts(controller.get()).contains("Spring Special"));
        return controller;
    }

    /**
     * The strings KioskTestSupport reports for the window's decor view. Tests check them with
     * contains, so order and duplicates do not matter.
     */
    private static List<String> texts(LauncherActivity activity) {
        return KioskTestSupport.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first walk that adds the root before its children, so get(0) is the first match in
     * tree order. A view counts only if isShown(), which also needs every ancestor visible. Hidden
     * branches are still walked, but nothing in them matches. An empty list comes back when
     * nothing matches, so get(0) on it throws.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root) && root.isShown()) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void theStoreShowsEachCatalogueIssueWithCoverTitleDateAndPrice() throws Exception {
        final LauncherActivity activity = launch().get();
        assertEquals("Store", activity.getSelectedItem().getTitle());
        List<String> texts = texts(activity);
        // Each string is checked on its own, and the failure message carries the whole text list
        // so a missing one can be seen against what was shown.
        for (String expected : new String[] {"Spring Special", "March 1, 2026", "Free", "Get",
                "Summer Travel", "June 1, 2026", "$2.99", "Buy"}) {
            assertTrue(expected + " in " + texts, texts.contains(expected));
        }
        // The adapter count must equal the whole catalogue size, not just the cells on screen, so
        // every issue has to be in the adapter.
        android.widget.GridView grid = find(activity.getWindow().getDecorView(), android.widget.GridView.class).get(0);
        assertEquals(KioskTestSupport.catalogueSize(), grid.getAdapter().getCount());
        // Covers load separately from the text, so this wait comes last.
        KioskTestSupport.waitFor(() -> aCoverShows(activity));
    }

    /**
     * Returns true at the first shown AsyncImageView that has a drawable, and false when none has
     * one or none is shown.
     */
    private static boolean aCoverShows(LauncherActivity activity) {
        for (AsyncImageView cover : find(activity.getWindow().getDecorView(), AsyncImageView.class)) {
            if (cover.getDrawable() != null) return true;
        }
        return false;
    }

    @Test
    public void theDisplayModeButtonSwitchesBetweenGridAndPager() throws Exception {
        LauncherActivity activity = launch().get();
        ListIssueViewSwitcher switcher = find(activity.getWindow().getDecorView(), ListIssueViewSwitcher.class).get(0);
        View pagerButton = activity.getWindow().getDecorView().findViewById(21);
        // The same timestamp serves as down time and event time. Only an ACTION_DOWN at (1, 1) is
        // sent, and the test expects that alone to switch the display.
        long now = SystemClock.uptimeMillis();
        pagerButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Child 1 of the switcher after touching view 21. The pager's content then has to show the
        // first title again before the test switches back.
        assertEquals(1, switcher.getDisplayedChild());
        KioskTestSupport.waitFor(() -> texts(activity).contains("Spring Special"));

        // Touching view 20 is expected to bring the switcher back to child 0.
        activity.getWindow().getDecorView().findViewById(20).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0, switcher.getDisplayedChild());
    }

    @Test
    public void theShortcutAndTheTabExtraOpenTheLibrary() throws Exception {
        ActivityController<LauncherActivity> controller = launch();
        final LauncherActivity activity = controller.get();
        // The same menu item is clicked twice. The first click is expected to open the empty
        // library with its hint text, and the second to return to the store.
        shadowOf(activity).clickMenuItem(R.id.actionbar_item_issue_fragment_actionbar_shortcut);
        KioskTestSupport.waitFor(() -> texts(activity).contains(activity.getString(
                R.string.use_the_store_tab_to_purchase_issues__they_will_then_appear_in_your_library_)));
        assertEquals("Library", activity.getSelectedItem().getTitle());

        shadowOf(activity).clickMenuItem(R.id.actionbar_item_issue_fragment_actionbar_shortcut);
        KioskTestSupport.waitFor(() -> texts(activity).contains("Summer Travel"));
        assertEquals("Store", activity.getSelectedItem().getTitle());

        // newIntent goes to the running activity, not a new one. The Library tab is expected to be
        // selected as soon as the call returns, with no wait.
        controller.newIntent(new Intent(activity, LauncherActivity.class).putExtra("extra_tab", 71));
        assertEquals("Library", activity.getSelectedItem().getTitle());
    }

    @Test
    public void withTheServerStoppedTheSavedListShowsWithItsCoversAndServerButtonsAreDisabled() throws Exception {
        // A first, online session loads the list and at least one cover. It is then taken through
        // pause, stop and destroy before the server is stopped and a second activity is built
        // after newProcess.
        ActivityController<LauncherActivity> online = launch();
        KioskTestSupport.waitFor(() -> aCoverShows(online.get()));
        online.pause().stop().destroy();
        server.stop();
        server = null;
        KioskTestSupport.newProcess();

        final LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Both the saved list and ConnectionHelper's flag are needed, so the checks below run only
        // once the app treats the server as unavailable.
        KioskTestSupport.waitFor(() -> texts(activity).contains("Summer Travel") && !com.ralvavan.dp.connection.ConnectionHelper.isServerAvailable());
        KioskTestSupport.waitFor(() -> aCoverShows(activity));
        // Waits until no shown button reading "Buy" is enabled. The loop after it then requires
        // every shown button to be disabled, and assertFalse(isEmpty) keeps that loop from passing
        // with no buttons at all.
        KioskTestSupport.waitFor(() -> {
            for (Button button : find(activity.getWindow().getDecorView(), Button.class)) {
                if ("Buy".contentEquals(button.getText()) && button.isEnabled()) return false;
            }
            return true;
        });
        List<Button> buttons = find(activity.getWindow().getDecorView(), Button.class);
        assertFalse(buttons.isEmpty());
        for (Button button : buttons) assertFalse(button.getText() + " enabled", button.isEnabled());
    }
}
