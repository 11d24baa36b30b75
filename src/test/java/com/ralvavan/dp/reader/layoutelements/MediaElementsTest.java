/*
 * Checks the sound and video elements of sample issue 3 in a reader opened through
 * KioskTestSupport. The checks cover autoplay when a page shows, pausing when it is left, the
 * control bars, the full-screen round trip and the error image for a missing file. Each test first
 * calls show and then looks elements up with element, which searches only the current layout
 * container, so lookups must come after show. setUp installs a media info provider for
 * Robolectric's MediaPlayer and waits for the reader view, and tearDown stops the test server and
 * then the reader.
 */
package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.moosepeterson.wrpdbtj.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ActionRouter;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.video.LEVideoFullScreenActitvity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.media.MediaControllerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The sound and video pages of the sample issue 3 (README, "Document format"), opened from the
 * kiosk. Robolectric's MediaPlayer plays every sample file for a minute and fails the missing one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MediaElementsTest {

    private KioskTestSupport.Reading reading;
    private ActivityController<ReaderActivity> readerController;
    private ReaderActivity reader;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // The provider is asked when a player is given its data source, so missingFile looks up
        // v-missing on whatever page is shown at that moment. While that page is not shown,
        // missingFile returns null, equals is false, and the file gets 60 000 ms of media with a 0
        // ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(missingFile()) ? null : new ShadowMediaPlayer.MediaInfo(60000, 0));
        reading = KioskTestSupport.read("issue-3", "issue-3-content");
        readerController = reading.open();
        reader = readerController.get();
        // Every test navigates through the reader view, so none may start before it exists.
        KioskTestSupport.waitFor(() -> reader.getReaderView() != null);
    }

    @After
    public void tearDown() {
        reading.server.stop();
        // The reader goes through pause, stop and destroy in lifecycle order; the null check
        // covers a setUp that failed before the reader was opened.
        if (readerController != null) readerController.pause().stop().destroy();
    }

    private void show(int pageIndex) throws Exception {
        reader.getReaderView().goToPage(pageIndex, false);
        // show returns only once the new page's container has a non-zero width, so element rects
        // read after it are laid out.
        KioskTestSupport.waitFor(() -> reader.getReaderView().getCurrentLayoutContainer().getWidth() > 0);
    }

    private LayoutElement<?> element(String id) {
        // Returns null for ids that are not on the page currently shown.
        return ActionRouter.find(reader.getReaderView().getCurrentLayoutContainer(), id);
    }

    /** @return the file of the video v-missing, when its page shows */
    private DataSource missingFile() {
        LayoutElement<?> video = element("v-missing");
        // Converts the element's absolute file path to a DataSource so it can be compared with the
        // sources the provider is asked about.
        return video == null ? null : DataSource.toDataSource(((LEVideo) video).getLayoutElementDescription().getFileSource().getAbsoluteFilePath());
    }

    /** Double-taps the window at the centre of the element. */
    private void doubleTap(LayoutElement<?> element) {
        Constants.Rect rect = element.getRectInScreenPhone();
        // The centre of the element's phone-screen rect; for example, origin (20, 100) and size
        // 200 x 120 give (120, 160).
        float x = (float) (rect.origin.x + rect.size.width / 2), y = (float) (rect.origin.y + rect.size.height / 2);
        View window = reader.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Sends two taps 100 ms apart, each a down followed by an up 30 ms later, through the
        // decor view so the reader's own touch handling receives them.
        for (long at : new long[] {t, t + 100}) {
            window.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void theSoundPlaysWhenItsPageShowsAndPausesWhenThePageIsLeft() throws Exception {
        show(8);
        LESound sound = (LESound) element("s-chime");
        KioskTestSupport.waitFor(sound::isMediaPlaying);
        show(6);
        // Leaving for page 6 must pause a sound that was playing on page 8.
        assertFalse(sound.isMediaPlaying());
    }

    /** Taps the window at the centre of the view. */
    private void tap(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Uses the view's on-screen location plus half its size, so the tap lands on its centre
        // wherever it is laid out.
        com.ralvavan.dp.reader.ReaderBarsControllerTest.tap(reader.getWindow().getDecorView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    @Test
    public void theSoundsControlBarPausesIt() throws Exception {
        show(8);
        LESound sound = (LESound) element("s-chime");
        KioskTestSupport.waitFor(sound::isMediaPlaying);
        // The test expects the first child of the sound's control bar to pause playback.
        tap(KioskTestSupport.find(sound, MediaControllerView.class).getChildAt(0));
        assertFalse(sound.isMediaPlaying());
    }

    @Test
    public void theVideosControlBarPausesItAndOpensTheFullScreenVideo() throws Exception {
        show(9);
        LEVideo video = (LEVideo) element("v-clip");
        KioskTestSupport.waitFor(video::isMediaPlaying);
        // A tap on the video brings up its control bar, which the next assertion checks is shown.
        tap(video);
        MediaControllerView bar = KioskTestSupport.find(video, MediaControllerView.class);
        assertTrue(bar.isShown());
        tap(bar.getChildAt(0));
        assertFalse(video.isMediaPlaying());
        // The test expects the bar's fifth child to start the full-screen activity for a result.
        tap(bar.getChildAt(4));
        assertEquals(LEVideoFullScreenActitvity.class.getName(), shadowOf(reader).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theVideoPlaysWhenItsPageShowsAndPausesWhenThePageIsLeft() throws Exception {
        show(9);
        LEVideo video = (LEVideo) element("v-clip");
        KioskTestSupport.waitFor(video::isMediaPlaying);
        show(6);
        assertFalse(video.isMediaPlaying());
    }

    @Test
    public void theVideoGoesFullScreenAndGoesOnWhereTheFullScreenOneLeftIt() throws Exception {
        show(9);
        LEVideo video = (LEVideo) element("v-clip");
        // Waiting for more than 500 ms of playback gives the ExtraSeekTo value a non-zero position
        // to check.
        KioskTestSupport.waitFor(() -> video.getMediaCurrentPosition() > 500);
        doubleTap(video);

        Intent full = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(LEVideoFullScreenActitvity.class.getName(), full.getComponent().getClassName());
        int from = full.getIntExtra("ExtraSeekTo", 0);
        assertTrue(from > 500);
        // The reader is paused, as it would be while the full-screen activity covers it.
        readerController.pause();
        // The full-screen activity is built from the very intent the reader started, so it
        // receives the same seek position.
        ActivityController<LEVideoFullScreenActitvity> fullScreen = Robolectric.buildActivity(LEVideoFullScreenActitvity.class, full).setup();
        // It plays at least two seconds past its start point, so the position handed back differs
        // from the one handed in.
        KioskTestSupport.waitFor(() -> fullScreen.get().getMediaCurrentPosition() > from + 2000);
        // Back ends the activity with RESULT_OK and a resultPosition extra.
        fullScreen.get().onBackPressed();
        ShadowActivity result = shadowOf(fullScreen.get());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        int back = result.getResultIntent().getIntExtra("resultPosition", 0);

        fullScreen.pause().stop().destroy();
        // The reader gets the result as it would from onActivityResult and is then resumed, so it
        // must resume playback from at least that position.
        shadowOf(reader).receiveResult(full, result.getResultCode(), result.getResultIntent());
        readerController.resume();
        KioskTestSupport.waitFor(video::isMediaPlaying);
        assertTrue(video.getMediaCurrentPosition() >= back);
    }

    @Test
    public void aVideoWhoseFileIsMissingShowsTheErrorImage() throws Exception {
        show(9);
        LEVideo video = (LEVideo) element("v-missing");
        KioskTestSupport.waitFor(video::hasError);
        // Advances the main looper's clock by one second, running tasks posted with up to that
        // delay, before the background is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(R.drawable.afdpreaderengine_video_problem, shadowOf(video.getBackground()).getCreatedFromResId());
    }
}
