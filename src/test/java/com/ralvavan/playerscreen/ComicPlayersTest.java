/*
 * Tests of the comic players on a 360x640 dp screen with native graphics, so views are drawn into
 * real bitmaps. setUp calls KioskTestSupport.read for the issue-4 content, keeps the returned
 * intent and server, and takes the comic folder from the intent's AvePath extra. The tests open
 * the screen player directly, or change files in the folder and ask a fresh launcher to read
 * again, then check the player class, position, transform and toasts. Expected transforms are
 * computed from the same folder with ComicReader and the iPhone-V cinematic.
 */
package com.ralvavan.playerscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.moosepeterson.wrpdbtj.R;
import com.ralvavan.comic.cinematic.Cinematic;
import com.ralvavan.comic.cinematic.Comic;
import com.ralvavan.comic.cinematic.ComicReader;
import com.ralvavan.comic.cinematic.Scene;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.template.kiosk.activities.LauncherActivity;
import com.ralvavan.dp.template.kiosk.controller.IssueDataController;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playeranime.ViewTransform;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The comic players, opened as the kiosk opens them: the sample comic downloaded from the kiosk
 * server stand-in, then read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ComicPlayersTest {

    /**
     * Holds the intent and server from KioskTestSupport.read. Its server is stopped in tearDown.
     */
    private KioskTestSupport.Reading reading;
    private File folder;

    @Before
    public void setUp() throws Exception {
        reading = KioskTestSupport.read("issue-4", "issue-4-content");
        folder = new File(reading.intent.getStringExtra("AvePath"));
    }

    @After
    public void tearDown() {
        reading.server.stop();
    }

    /** Reads the downloaded comic again from the launcher, after its folder was changed. */
    private static Intent readAgain() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        int toasts = ShadowToast.shownToastCount();
        IssueDataController.getInstance(launcher).read(launcher, IssueController.getInstance(launcher).getIssue("issue-4"), "issue-4-content", null);
        KioskTestSupport.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * Returns once getPosition is no longer null.
     */
    private static <T extends PlayerScreenActivity> T open(Class<T> type, Intent intent) throws Exception {
        T player = Robolectric.buildActivity(type, intent).setup().get();
        KioskTestSupport.waitFor(() -> player.getPosition() != null);
        return player;
    }

    /**
     * Reads the comic again from the folder so file edits made by a test are included. It takes
     * scene and shot on page 0 of the iPhone-V cinematic and computes the shot's transform against
     * the scene rectangle and page "0". The tests compare position {0, s, h} with expected(s, h).
     */
    private ViewTransform expected(int scene, int shot) throws Exception {
        Comic comic = ComicReader.read(folder);
        Cinematic cinematic = comic.getCinematic("iPhone-V");
        Scene s = cinematic.getPage(0).getScene(scene);
        return PlayerScreenActivity.imageShots(s).get(shot).computeTransform(s.getRect(), comic.getPage("0"));
    }

    @Test
    public void theScreenPlayerOpensOnTheFirstShotAndATapFramesTheNext() throws Exception {
        assertEquals(PlayerScreenActivity.class.getName(), reading.intent.getComponent().getClassName());
        PlayerScreenActivity player = open(PlayerScreenActivity.class, reading.intent);
        ImageView page = (ImageView) player.findViewById(R.id.player_page);
        // The matrix is copied so the comparison after the tap still sees the value from before
        // it.
        assertArrayEquals(new int[] {0, 0, 0}, player.getPosition());
        Matrix first = new Matrix(page.getImageMatrix());
        screenshot(player.getWindow().getDecorView(), new File("target/comic.png"));

        long now = SystemClock.uptimeMillis();
        // A down and an up at (300, 300), 50 ms apart, make a tap that is expected to move from
        // shot 0 to shot 1 of scene 0.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 300, 300, 0));
        assertArrayEquals(new int[] {0, 0, 1}, player.getPosition());
        ViewTransform t = expected(0, 1);
        // Only x and z of the transform are checked, each to within 0.01.
        assertEquals(t.x, player.getTransform().x, 0.01f);
        assertEquals(t.z, player.getTransform().z, 0.01f);
        assertNotEquals(first, page.getImageMatrix());
    }

    @Test
    public void theAnimatedPlayerAdvancesByItselfWithTheTimings() throws Exception {
        // Switches the player type in comicInfo.xml from Screen to Anime. A fresh read is then
        // expected to start MainPlayerGL.
        FileUtils.write(new File(folder, "comicInfo.xml"), FileUtils.readFileToString(new File(folder, "comicInfo.xml"), "UTF-8")
                .replace("type=\"Screen\"", "type=\"Anime\""), "UTF-8");
        Intent intent = readAgain();
        assertEquals(MainPlayerGL.class.getName(), intent.getComponent().getClassName());
        MainPlayerGL player = open(MainPlayerGL.class, intent);
        // the page (a plain amber one) is drawn, framed on its first shot
        View root = player.getWindow().getDecorView();
        assertEquals(0xFFFFB300, screenshot(root, new File("target/comic-animated.png")).getPixel(root.getWidth() / 2, root.getHeight() / 2));
        // the first shot stays for its scene's timing (1000 ms), then each shot moves to the next
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertArrayEquals(new int[] {0, 0, 0}, player.getPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertArrayEquals(new int[] {0, 0, 1}, player.getPosition());
        // The test waits for scene 1 to be reached, then checks that the transform's x matches the
        // first shot of scene 1.
        KioskTestSupport.waitFor(() -> player.getPosition()[1] == 1);
        assertEquals(expected(1, 0).x, player.getTransform().x, 0.01f);
    }

    @Test
    public void aComicFolderWithoutItsInfoEndsInTheKiosksErrorMessage() throws Exception {
        // With comicInfo.xml removed, reading again is expected to end in the reader engine's
        // parse error toast.
        new File(folder, "comicInfo.xml").delete();
        readAgain();
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.afdpreaderengine_fatal_error_cant_parse_document), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its current size, writes it as a PNG file, and
     * returns the bitmap for pixel checks. The view must already have been laid out, since
     * createBitmap rejects a width or height of zero.
     */
    private static Bitmap screenshot(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
