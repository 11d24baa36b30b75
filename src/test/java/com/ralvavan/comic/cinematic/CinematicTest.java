/*
 * Robolectric tests of the comic cinematic model: how scene indices carry across pages, how empty
 * pages are skipped, how a sequence picks its background colour and wraps shots, how a tap finds a
 * shot, and how a shot's transform fits it to the screen. Small helpers build pages of full-frame
 * scenes, so each test lays out only the numbers it checks.
 */
package com.ralvavan.comic.cinematic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.RectF;

import com.ralvavan.playeranime.ViewTransform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class CinematicTest {

    /**
     * Adds one plain Shot per region, in the order given.
     */
    private static Scene scene(String id, RectF rect, RectF... regions) {
        Scene scene = new Scene(id);
        scene.setRect(rect);
        for (RectF region : regions) {
            Shot shot = new Shot();
            shot.setRegion(region);
            scene.addShot(shot);
        }
        return scene;
    }

    /**
     * page("1", 2, 3) gives two full-frame scenes named s3 and s4, so scene ids keep counting
     * across pages.
     */
    private static Page page(String id, int sceneCount, int firstScene) {
        Page page = new Page(id);
        for (int i = 0; i < sceneCount; i++) {
            page.addScene(scene("s" + (firstScene + i), new RectF(0, 0, 1, 1), new RectF(0, 0, 1, 1)));
        }
        return page;
    }

    @Test
    public void scenesCarryOverAcrossPagesAndAreFoundById() {
        Cinematic cinematic = new Cinematic("iPhone-H", DeviceProfile.getLandscape());
        cinematic.addPage(page("0", 3, 0));
        cinematic.addPage(page("1", 2, 3));

        // With three scenes on page 0 and two on page 1, index 4 from page 0 passes s0 to s2 and
        // lands on s4, the second scene of page 1; index 5 is past all five scenes and gives null.
        assertEquals("s4", cinematic.getSceneOnPage(0, 4).getSceneId());
        assertNull(cinematic.getSceneOnPage(0, 5));
        assertEquals(1, cinematic.findPageOfScene(0, 4));
        // Three scenes come before page 1; page 2 does not exist and gives -1. Global index 4 is 3
        // + 1, and findScenePosition answers {page, index on page}.
        assertEquals(3, cinematic.getPageStartIndex(1));
        assertEquals(-1, cinematic.getPageStartIndex(2));
        assertEquals(4, cinematic.getGlobalSceneIndex(1, 1));
        assertArrayEquals(new int[] {1, 1}, cinematic.findScenePosition("s4"));
        assertEquals("s3", cinematic.getSceneById("s3").getSceneId());
        assertEquals(5, cinematic.getSceneCount());
    }

    @Test
    public void anEmptyPageIsSkipped() {
        Cinematic cinematic = new Cinematic("iPhone-H", DeviceProfile.getLandscape());
        cinematic.addPage(page("0", 1, 0));
        cinematic.addPage(page("1", 0, 1));
        cinematic.addPage(page("2", 1, 1));

        // Of the three pages added, index 1 answers page "2", as the empty page "1" is passed
        // over.
        assertEquals("2", cinematic.getPage(1).getPageId());
        assertNull(cinematic.getPage(3));

        // an empty first page: a scene index past the page shown carries to the page after it
        Cinematic first = new Cinematic("iPhone-H", DeviceProfile.getLandscape());
        first.addPage(page("0", 0, 0));
        first.addPage(page("1", 2, 0));
        first.addPage(page("2", 1, 2));
        // Page "1" holds s0 and s1, so index 2 counted from the empty page 0 lands on s2, and its
        // page is reported as 2, the third page added.
        assertEquals("s2", first.getSceneOnPage(0, 2).getSceneId());
        assertEquals(2, first.findPageOfScene(0, 2));
    }

    @Test
    public void sequencesTakeTheFirstColourThatIsNotWhiteAndWrapPlainShots() {
        // Besides one plain shot, the scene gets a white ColorShot before red and green ones.
        Scene scene = scene("s0", new RectF(0, 0, 1, 1), new RectF(0, 0, 1, 1));
        scene.setFileName("s0.png");
        scene.addShot(new ColorShot(new Shot(), "FFFFFF"));
        scene.addShot(new ColorShot(new Shot(), "FF0000"));
        scene.addShot(new ColorShot(new Shot(), "00FF00"));
        Vector<Scene> scenes = new Vector<Scene>();
        scenes.add(scene);

        SceneSequence sequence = new SceneSequence(scenes);
        Cinematic cinematic = new Cinematic("c", DeviceProfile.getPortrait());
        cinematic.addSequence(sequence);

        // White is passed over and red is taken with an opaque alpha byte; all three ColorShots
        // are kept, and the plain shot becomes an image shot of the scene's file.
        assertEquals(0xFFFF0000, sequence.getBackgroundColor());
        assertEquals(3, sequence.getColorShots().size());
        assertEquals("s0.png", sequence.getImageShots().get(0).getSourceFile());
        assertSame(sequence, cinematic.findSequenceByScene("s0"));
    }

    @Test
    public void aTapFindsTheShotUnderItOrTheNearestOne() {
        Page page = new Page("0");
        page.addScene(scene("s0", new RectF(0.5f, 0.5f, 1, 1),
                new RectF(0, 0, 0.4f, 0.4f), new RectF(0.6f, 0.6f, 1, 1)));

        // Taps are in page fractions: (0.9, 0.9) is (0.8, 0.8) inside the scene, within the second
        // shot; (0.1, 0.1) lies outside the scene and gives {-1, -1}.
        assertArrayEquals(new int[] {0, 1}, page.findShotAt(0.9f, 0.9f));
        // (0.725, 0.725) is (0.45, 0.45) of the scene: between the shots, nearer the first
        assertArrayEquals(new int[] {0, 0}, page.findShotAt(0.725f, 0.725f));
        assertArrayEquals(new int[] {-1, -1}, page.findShotAt(0.1f, 0.1f));
    }

    @Test
    public void shotFocusAndTransformFitTheShotToTheScreen() {
        DeviceProfile.setScreenWidth(320);
        DeviceProfile.setScreenHeight(480);
        // The aspect ratio is height over width: 480 / 320 = 1.5.
        assertEquals(1.5f, DeviceProfile.aspectRatio, 1e-6);

        Page page = new Page("0");
        page.setSize(new Size(1000, 800));
        page.addScene(scene("s0", new RectF(0.5f, 0.5f, 1, 1), new RectF(0, 0, 0.5f, 0.5f)));
        // The scene covers 500 × 400 of the 1000 × 800 page, and the shot's centre at 0.25 of it
        // gives 125 and 100.
        assertArrayEquals(new float[] {125, 100, 80}, page.computeShotFocus(0, 7), 1e-3f);

        Asset asset = new Asset("p0", "Page 1", "p0.png", new Size(1000, 800));
        RectF sceneRect = new RectF(0, 0, 0.5f, 0.5f);

        // taller than the screen: fitted by height, motion 104 aligns the left edge
        Shot tall = new Shot();
        // The region is 250 × 400, a ratio of 1.6 above the screen's 1.5, so the height 400 fills
        // the screen, which then shows about 266.7 wide; x moves by half the extra width.
        tall.setRegion(new RectF(0, 0, 0.5f, 1));
        tall.setMotion(104);
        ViewTransform t = tall.computeTransform(sceneRect, asset);
        assertEquals(-125 + (400 / 1.5f - 250) / 2, t.x, 1e-3);
        assertEquals(-200, t.y, 1e-3);
        assertEquals(-200, t.z, 1e-3);

        // wider than the screen: fitted by width, motion 101 aligns the top edge
        Shot wide = new Shot();
        // The region is 500 × 200, a ratio of 0.4, so the width 500 fills the screen, which then
        // shows 750 tall; y becomes -100 - 275 = -375 and z is -0.33 × 500 = -165.
        wide.setRegion(new RectF(0, 0, 1, 0.5f));
        wide.setMotion(101);
        t = wide.computeTransform(sceneRect, asset);
        assertEquals(-250, t.x, 1e-3);
        assertEquals(-100 - (1.5f * 500 - 200) / 2, t.y, 1e-3);
        assertEquals(-0.33f * 500, t.z, 1e-3);
    }
}
