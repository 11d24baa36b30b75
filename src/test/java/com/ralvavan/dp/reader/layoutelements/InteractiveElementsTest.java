/*
 * Tests that open the third sample issue from the kiosk and play with its interactive pages
 * through the reader's own gestures. setUp pauses the Choreographer, opens the issue and waits for
 * the reader view. Each test jumps to a page with show, finds elements by id on the current layout
 * container, and sends taps or touch sequences to the window's decor view. It then polls
 * visibility, the HTML loaded into a text element's WebView, bitmap pixels or shared preferences.
 * tearDown stops the content server and takes the reader through pause, stop and destroy.
 */
package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderBarsControllerTest;
import com.ralvavan.dp.reader.engine.ActionRouter;
import com.ralvavan.dp.reader.engine.ScoreSaveTask;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.imagecomparator.LEImageComparator;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.AnimatedImageView;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The interactive pages of the sample issue 3 (README, "Document format"), opened from the kiosk
 * and played with taps through the reader's gestures.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveElementsTest {

    /**
     * The page with the web quiz and the motion composer elements that the last four tests use.
     */
    private static final int QUIZ_PAGE = 10;

    private KioskTestSupport.Reading reading;
    /**
     * The controller is kept so tests can pause and resume the reader and tearDown can destroy it.
     */
    private org.robolectric.android.controller.ActivityController<ReaderActivity> readerController;
    private ReaderActivity reader;

    @Before
    public void setUp() throws Exception {
        // The slider scrolls without end: frames wait for the clock instead of moving it on.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        reading = KioskTestSupport.read("issue-3", "issue-3-content");
        readerController = reading.open();
        reader = readerController.get();
        // Waits because the activity can exist before its reader view does.
        KioskTestSupport.waitFor(() -> reader.getReaderView() != null);
    }

    @After
    public void tearDown() {
        reading.server.stop();
        // the reader stops the quiz server it left running
        readerController.pause().stop().destroy();
    }

    private void show(int pageIndex) throws Exception {
        reader.getReaderView().goToPage(pageIndex, false);
        // Waits until the container is laid out with a nonzero width and holds its elements, so
        // lookups never run against an empty page.
        KioskTestSupport.waitFor(() -> page().getWidth() > 0 && !page().getLayoutElements().isEmpty());
    }

    private LayoutContainer page() {
        return reader.getReaderView().getCurrentLayoutContainer();
    }

    private LayoutElement<?> element(String id) {
        // The tests assume the id exists on the current page.
        return ActionRouter.find(page(), id);
    }

    /** Taps the window at the centre of the element. */
    private void tap(String id) throws Exception {
        // Centre = origin + size / 2 in screen coordinates; for example, origin x 40 and width 100
        // give x 90.
        Constants.Rect rect = element(id).getRectInScreenPhone();
        tapAt((float) (rect.origin.x + rect.size.width / 2), (float) (rect.origin.y + rect.size.height / 2));
    }

    private void tapAt(float screenX, float screenY) throws Exception {
        // Sending the tap to the whole window lets the reader's gesture handling decide which
        // element gets it.
        ReaderBarsControllerTest.tap(reader.getWindow().getDecorView(), screenX, screenY);
        KioskTestSupport.waitFor(() -> true);
    }

    /** @return the HTML the text element shows */
    private String text(String id) {
        // Returns the data of the last loadDataWithBaseURL on the element's first WebView child.
        // It returns "" while there is no WebView child; null data becomes "null" through
        // String.valueOf.
        LayoutElement<?> text = element(id);
        for (int i = 0; i < text.getChildCount(); i++) {
            if (text.getChildAt(i) instanceof WebView) {
                return String.valueOf(shadowOf((WebView) text.getChildAt(i)).getLastLoadDataWithBaseURL().data);
            }
        }
        return "";
    }

    private void waitForText(String id, String text) throws Exception {
        try {
            // Rethrows with the HTML the element does show, so a failure tells what was there
            // instead.
            KioskTestSupport.waitFor(() -> text(id).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(id + " shows " + text(id));
        }
    }

    private void waitForVisibility(String id, int visibility) throws Exception {
        KioskTestSupport.waitFor(() -> element(id).getVisibility() == visibility);
    }

    @Test
    public void tappingTheActionFrameHidesThePhotoAndChangesTheCaption() throws Exception {
        show(2);
        // One tap on the hotspot must both hide the photo and rewrite the caption.
        tap("a-hotspot");
        waitForVisibility("a-photo", View.INVISIBLE);
        waitForText("a-caption", "The photo is hidden");
    }

    @Test
    public void thePageAppearActionRunsWhenThePageShows() throws Exception {
        show(2);
        waitForText("a-greeting", "Welcome to the kitchen games");
    }

    @Test
    public void theActionConcentratorRunsTheListThatItsActionNames() throws Exception {
        show(2);
        tap("a-hotspot");
        waitForVisibility("a-photo", View.INVISIBLE);
        // The restore element runs the list its concentrator action names, which undoes both
        // changes.
        tap("a-restore");
        waitForVisibility("a-photo", View.VISIBLE);
        waitForText("a-caption", "Tap the photo");
    }

    @Test
    public void aPersistentHiddenElementStaysHiddenWhenItsPageIsOpenedAgain() throws Exception {
        show(2);
        tap("a-hotspot");
        waitForVisibility("a-photo", View.INVISIBLE);
        // Leaving page 2 for pages 3 and 4 and then coming back must not reset the photo's hidden
        // state.
        show(3);
        show(4);
        show(2);
        assertEquals(View.INVISIBLE, element("a-photo").getVisibility());
    }

    @Test
    public void findingEveryHiddenThingRunsTheFinishedActionsAndATapElsewhereCountsNothing() throws Exception {
        show(3);
        waitForText("h-title", "Pumpkins");
        waitForText("h-count", "0 / 2");
        // In the first round, neither the picture nor spot 3 counts; only spot 1 makes the count
        // "1 / 2".
        tap("h-picture");
        tap("h-spot3");
        tap("h-spot1");
        waitForText("h-count", "1 / 2");
        // A second tap on spot 1 does not count again. Spot 2 then completes the round, and its
        // finished actions start a second round titled Apples at "0 / 1".
        tap("h-spot1");
        tap("h-spot2");
        waitForText("h-title", "Apples");
        waitForText("h-count", "0 / 1");
        assertEquals(View.INVISIBLE, element("h-done").getVisibility());
        tap("h-spot3");
        waitForVisibility("h-done", View.VISIBLE);
    }

    @Test
    public void spottingEachDifferenceOnEitherPictureCountsItOnce() throws Exception {
        show(4);
        // The angle brackets pin the number as an element's whole text, so ">2<" would not match a
        // count of 12.
        waitForText("s-count", ">2<");
        tap("s-cup");
        waitForText("s-count", ">1<");
        // The clone of the cup is the same difference on the other picture, so it adds nothing
        // after s-cup; the spoon's clone brings the count to 0.
        tap("s-cup-CLONE");
        tap("s-spoon-CLONE");
        waitForText("s-count", ">0<");
        waitForVisibility("s-done", View.VISIBLE);
    }

    private int shownColor(String id) {
        ImageView image = (ImageView) element(id).getChildAt(0);
        // Reads pixel (1, 1) of the shown bitmap. It gives 0 while no drawable is set, which
        // matches neither expected colour, so the waits keep polling.
        return image.getDrawable() == null ? 0 : ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1);
    }

    @Test
    public void aToggleButtonKeepsItsStateWhenItsPageIsLeftAndShownAgain() throws Exception {
        show(5);
        // Grey (120,120,120) is the unselected image and green (46,125,50) the selected one.
        KioskTestSupport.waitFor(() -> shownColor("t-salt") == Color.rgb(120, 120, 120));
        tap("t-salt");
        KioskTestSupport.waitFor(() -> shownColor("t-salt") == Color.rgb(46, 125, 50));
        show(4);
        show(5);
        KioskTestSupport.waitFor(() -> true);
        assertEquals(Color.rgb(46, 125, 50), shownColor("t-salt"));
    }

    @Test
    public void aToggleButtonSelectedWithNoSelectedImageShowsItsImageAndOneWithAMissingImageLoads() throws Exception {
        show(5);
        // t-oil is selected but has no selected image, so it shows its normal grey image.
        // t-vinegar lacks an image, yet its status still reaches Loaded.
        KioskTestSupport.waitFor(() -> shownColor("t-oil") == Color.rgb(120, 120, 120));
        KioskTestSupport.waitFor(() -> element("t-vinegar").getLayoutElementDescription().getStatus().getState()
                == com.ralvavan.dp.reader.model.Status.LoadState.Loaded);
    }

    @Test
    public void theMultiTriggerFiresWhenAllItsTriggersAreSet() throws Exception {
        show(5);
        tap("t-salt");
        KioskTestSupport.waitFor(() -> true);
        // One of the two triggers is set, so the target stays hidden; pepper completes the set.
        assertEquals(View.INVISIBLE, element("t-seasoned").getVisibility());
        tap("t-pepper");
        waitForVisibility("t-seasoned", View.VISIBLE);
    }

    @Test
    public void aSynopsisItemOpensItsContent() throws Exception {
        show(5);
        LayoutElement<?> synopsis = element("t-synopsis");
        // The synopsis's first child holds one row for each item; the tap goes to the first row's
        // centre on screen.
        KioskTestSupport.waitFor(() -> ((android.view.ViewGroup) synopsis.getChildAt(0)).getChildCount() == 2);
        View firstRow = ((android.view.ViewGroup) synopsis.getChildAt(0)).getChildAt(0);
        int[] row = new int[2];
        firstRow.getLocationOnScreen(row);
        tapAt(row[0] + firstRow.getWidth() / 2f, row[1] + firstRow.getHeight() / 2f);
        waitForVisibility("t-recipe", View.VISIBLE);
        assertTrue(text("t-recipe").contains("Pumpkin soup"));
    }

    @Test
    public void anAnimatedImageAdvancesItsFramesAndItsStartActionRestartsIt() throws Exception {
        show(6);
        AnimatedImageView frames = (AnimatedImageView) element("m-anim").getChildAt(0);
        // The animation runs to frame 3 and stops; m-start restarts it from frame 1.
        KioskTestSupport.waitFor(() -> frames.getFrame() == 3 && !frames.isRunning());
        tap("m-start");
        KioskTestSupport.waitFor(() -> frames.getFrame() == 1);
    }

    @Test
    public void aSliderCellTapRunsItsActions() throws Exception {
        show(6);
        android.widget.ListView list = (android.widget.ListView) element("m-slider").getChildAt(0);
        KioskTestSupport.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        // Which element the top row opens depends on its list position: even positions open m-soup
        // and odd ones m-pie, so position 4 shows m-soup.
        String shown = list.getFirstVisiblePosition() % 2 == 0 ? "m-soup" : "m-pie";
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        tapAt(at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f);
        waitForVisibility(shown, View.VISIBLE);
    }

    @Test
    public void aSliderStaysStillWhileTheReaderIsPaused() throws Exception {
        show(6);
        android.widget.ListView list = (android.widget.ListView) element("m-slider").getChildAt(0);
        KioskTestSupport.waitFor(() -> list.getChildCount() > 0);
        // the first sweep moves the list, then the reader is paused before the next one
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(8));
        readerController.pause();
        // Position and top offset go into one string, so a single assert checks that neither
        // changed.
        String at = list.getFirstVisiblePosition() + " " + list.getChildAt(0).getTop();
        // the next sweep was due 20 s after the first began
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertEquals(at, list.getFirstVisiblePosition() + " " + list.getChildAt(0).getTop());
        // Resumes so tearDown's pause, stop and destroy start from the resumed state.
        readerController.resume();
    }

    @Test
    public void draggingTheComparatorSeparatorMovesTheClip() throws Exception {
        show(7);
        LEImageComparator comparator = (LEImageComparator) element("c-compare");
        KioskTestSupport.waitFor(() -> !comparator.isInteractionLocked());
        // Child 1 is the "after" image. Drawable levels run from 0 to 10000, so 5000 puts the clip
        // at half the width.
        android.graphics.drawable.Drawable after = ((ImageView) comparator.getChildAt(1)).getDrawable();
        assertEquals(5000, after.getLevel());
        Constants.Rect rect = comparator.getRectInScreenPhone();
        // The drag runs at a third of the height, from half the width to 0.8 of it.
        float y = (float) (rect.origin.y + rect.size.height / 3);
        float fromX = (float) (rect.origin.x + rect.size.width / 2);
        float toX = (float) (rect.origin.x + rect.size.width * 0.8);
        View window = reader.getWindow().getDecorView();
        long start = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Five moves, 20 ms apart, each a fifth of the way; a width of 300 gives steps of 18 px
        // from +150 to +240.
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 20, android.view.MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 120, android.view.MotionEvent.ACTION_UP, toX, y, 0));
        KioskTestSupport.waitFor(() -> true);
        // Ending at 0.8 of the width should give level 8000, with a tolerance of 100.
        assertEquals(8000, after.getLevel(), 100);
    }

    @Test
    public void tappingASelectorThumbnailComparesThatPair() throws Exception {
        show(7);
        LEImageComparator comparator = (LEImageComparator) element("c-compare");
        KioskTestSupport.waitFor(() -> !comparator.isInteractionLocked() && comparator.getAfterGallery().getChildCount() == 3);
        // A thumbnail tapped in either selector makes both sides compare that position.
        tapThumbnail(comparator.getAfterGallery(), 1);
        assertComparing(comparator, 1);
        tapThumbnail(comparator.getBeforeGallery(), 2);
        assertComparing(comparator, 2);
        tapThumbnail(comparator.getBeforeGallery(), 0);
        assertComparing(comparator, 0);
    }

    /** Taps the middle of the shown part of the thumbnail at position of a selector, then lets its scroll end. */
    private void tapThumbnail(GalleryAbsSpinner gallery, int position) throws Exception {
        // The gallery holds only its visible children, so the child index is the position minus
        // the first visible position.
        View thumbnail = gallery.getChildAt(position - gallery.getFirstVisiblePosition());
        int[] at = new int[2];
        int[] galleryAt = new int[2];
        thumbnail.getLocationOnScreen(at);
        gallery.getLocationOnScreen(galleryAt);
        // Clips the thumbnail's span to the gallery's, so the tap lands on the part that shows;
        // for example, thumbnail 280–400 inside gallery 0–360 gives x = 320.
        float left = Math.max(at[0], galleryAt[0]);
        float right = Math.min(at[0] + thumbnail.getWidth(), galleryAt[0] + gallery.getWidth());
        float x = (left + right) / 2;
        float y = at[1] + thumbnail.getHeight() / 2f;
        View window = reader.getWindow().getDecorView();
        long start = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 30, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // A gallery's scroll posts its next step for the same time: the clock moves a frame at a
        // time, as on a screen, so a scroll that never settles ends the loop instead of the test.
        org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        // 120 frames of 16 ms move the clock about 1.9 s, running at most 20 tasks per frame.
        for (int frame = 0; frame < 120; frame++) {
            android.os.SystemClock.setCurrentTimeMillis(android.os.SystemClock.uptimeMillis() + 16);
            for (int task = 0; task < 20 && !looper.isIdle(); task++) looper.runOneTask();
        }
    }

    /** Checks that both sides show their image at position, left of the separator, and both selectors are on it. */
    private static void assertComparing(LEImageComparator comparator, int position) {
        GalleryAbsSpinner[] galleries = {comparator.getBeforeGallery(), comparator.getAfterGallery()};
        for (int side = 0; side < 2; side++) {
            // Child 0 is the "before" side and child 1 the "after" side, in the same order as the
            // galleries array.
            View view = comparator.getChildAt(side);
            Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shown));
            Bitmap expected = ((BitmapWrapper) galleries[side].getAdapter().getItem(position)).get();
            // Draws the side and samples at a quarter of its width, left of the middle separator.
            // The sample is compared with the top-left pixel of the adapter's bitmap at that
            // position.
            assertEquals(expected.getPixel(0, 0), shown.getPixel(view.getWidth() / 4, view.getHeight() / 2));
            assertEquals(position, galleries[side].getSelectedItemPosition());
        }
    }

    /** @return the text the URL answers, or null when nothing answers */
    private static String fetch(String url) {
        // The stream is closed on every path. Any IOException, including a refused connection once
        // the server stops, gives null.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            return null;
        }
    }

    @Test
    public void aQuizIsServedOnLoopbackItsScoreSavedAndItsServerStoppedWhenLeft() throws Exception {
        show(QUIZ_PAGE);
        LayoutElement<?> quiz = element("w-quiz");
        // The quiz page is loaded with a server query that points at a loopback port.
        KioskTestSupport.waitFor(() -> quiz.getChildAt(0) instanceof WebView
                && String.valueOf(shadowOf((WebView) quiz.getChildAt(0)).getLastLoadedUrl()).endsWith("quiz/index.html?server=http://localhost:8766/"));
        WebView page = (WebView) quiz.getChildAt(0);
        // The quiz server answers a request from the test itself.
        assertTrue(fetch("http://localhost:8766/autumn/questions.json").contains("Autumn quiz"));
        // the page's scripts read no other local file, and a link to another site opens in the browser
        assertFalse(page.getSettings().getAllowFileAccessFromFileURLs() || page.getSettings().getAllowUniversalAccessFromFileURLs());
        // The client is called directly with an outside link. It must start an ACTION_VIEW intent
        // for that link and leave the WebView on the quiz page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/");
        android.content.Intent link = shadowOf(reader).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW + " https://example.org/", link.getAction() + " " + link.getDataString());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("quiz/index.html?server=http://localhost:8766/"));

        // the page's script, which Robolectric does not run: the last answer asks to save the score
        LEWebView.WebViewJavascriptInterface bridge = (LEWebView.WebViewJavascriptInterface) shadowOf(page).getJavascriptInterface("WebViewJsInterface");
        // The saveScore action makes the reader ask the page for its score through
        // evaluateJavascript. passDictValue supplies 2, after which the reader calls didSaveScore
        // and stores 2 under the element's id.
        bridge.JsActionToAndroid("<action name='saveScore' target='w-quiz'/>");
        KioskTestSupport.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("afdp.afDict['score']"));
        bridge.passDictValue("0", "2");
        KioskTestSupport.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("didSaveScore"));
        assertEquals(2, reader.getSharedPreferences(ScoreSaveTask.PREFERENCES, 0).getLong("w-quiz", 0));

        // Moving to pages 0 and 1 leaves the quiz page, after which the loopback server no longer
        // answers.
        show(0);
        show(1);
        assertEquals(null, fetch("http://localhost:8766/autumn/questions.json"));
    }

    @Test
    public void aVerticalDragOverTheQuizGoesToItsPage() throws Exception {
        show(QUIZ_PAGE);
        LayoutElement<?> quiz = element("w-quiz");
        KioskTestSupport.waitFor(() -> quiz.getChildAt(0) instanceof WebView);
        java.util.List<Integer> touches = new java.util.ArrayList<>();
        // Records each event that reaches the WebView. add returns true, so "&& false" makes the
        // listener return false and leaves each event to the WebView's own handling.
        quiz.getChildAt(0).setOnTouchListener((view, event) -> touches.add(event.getActionMasked()) && false);
        Constants.Rect rect = quiz.getRectInScreenPhone();
        // Starts at the horizontal centre and a quarter of the height, then moves down 40 px per
        // step, 120 px in all.
        float x = (float) (rect.origin.x + rect.size.width / 2), y = (float) (rect.origin.y + rect.size.height / 4);
        View window = reader.getWindow().getDecorView();
        long start = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 100, android.view.MotionEvent.ACTION_UP, x, y + 120, 0));
        // The message prints the recorded actions when no MOVE reached the quiz's WebView.
        assertTrue(touches.toString(), touches.contains(android.view.MotionEvent.ACTION_MOVE));
    }

    @Test
    public void aMotionComposerRunsTheCompositionListThatItsCallActionNames() throws Exception {
        show(QUIZ_PAGE);
        // The target starts hidden; tapping the play element must run the composition list its
        // callAction names.
        assertEquals(View.INVISIBLE, element("mc-done").getVisibility());
        tap("mc-play");
        waitForVisibility("mc-done", View.VISIBLE);
    }

    @Test
    public void aShowAimedAtAMotionComposerRunsItsWillAppearList() throws Exception {
        show(QUIZ_PAGE);
        // A show action aimed at the composer runs its will-appear list, which reveals the same
        // target.
        tap("mc-show");
        waitForVisibility("mc-done", View.VISIBLE);
    }
}
