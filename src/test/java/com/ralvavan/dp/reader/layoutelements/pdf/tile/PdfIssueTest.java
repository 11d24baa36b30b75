/*
 * Renders sample PDF issue 5 with Robolectric's native graphics, so drawing the window produces
 * real pixels that can be sampled. The tests check page colours, turning by a swipe, re-rendering
 * after zoom, the page grid's thumbnails and the error shown for a PDF that cannot be parsed. Each
 * test calls open itself, because the damaged-PDF test must change the issue's files before any
 * reader starts. waitForTiles draws repeatedly until the tile grid has settled, and pageCorner
 * then samples the drawn bitmap near the page's top left.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.moosepeterson.wrpdbtj.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderBarsControllerTest;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatricePageGridItem;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.DisplayStateType;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The sample PDF issue (issue 5) opened from the kiosk: its pages rendered in tiles, turned,
 * zoomed, their thumbnails in the page grid; and a damaged PDF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfIssueTest {

    /**
     * GREEN and BLUE are the expected top-left colours of the first and second pages.
     */
    private static final int GREEN = 0xFF1B5E20;
    private static final int BLUE = 0xFF0D47A1;

    private KioskTestSupport.Reading reading;
    private ReaderActivity reader;

    @Before
    public void setUp() throws Exception {
        reading = KioskTestSupport.read("issue-5", "issue-5-content");
    }

    @After
    public void tearDown() {
        reading.server.stop();
    }

    private void open() throws Exception {
        reader = reading.open().get();
    }

    private LayoutContainer page() {
        return reader.getReaderView().getCurrentLayoutContainer();
    }

    /** Draws the window, as the screen does, and returns the picture. */
    private Bitmap screen() {
        View root = reader.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the window until the shown page's tiles on screen are rendered and faded in. */
    private TileView waitForTiles() throws Exception {
        KioskTestSupport.waitFor(() -> {
            // Drawing on each pass is what moves the tiles' fade-in forward between checks.
            screen();
            TileView tiles = page() == null ? null : KioskTestSupport.find(page(), TileView.class);
            // The grid is not ready while it is missing or while a previous grid is still held, as
            // happens after a zoom.
            if (tiles == null || tiles.grid == null || tiles.previousGrid != null) return false;
            boolean any = false;
            for (Tile tile : tiles.grid) {
                // Tiles that the policy puts off screen are skipped; every tile on screen must be
                // visible and fully faded in, with alpha 255.
                if (!tiles.policy.isTileVisible(tile)) continue;
                if (!tile.isVisible() || tile.alpha < 255) return false;
                any = true;
            }
            // An empty set of visible tiles does not count as ready.
            return any;
        });
        return KioskTestSupport.find(page(), TileView.class);
    }

    /** @return the colour on screen 10 px inside the top left corner of the shown page */
    private int pageCorner(Bitmap screen) {
        int[] location = new int[2];
        KioskTestSupport.find(page(), TileView.class).getLocationInWindow(location);
        // A negative location, from a page partly outside the window, is clamped to 0 before
        // stepping 10 px inside.
        return screen.getPixel(Math.max(location[0], 0) + 10, Math.max(location[1], 0) + 10);
    }

    /** @return true when the colours differ by a few levels at most (JPEG) */
    private static boolean near(int expected, int color) {
        // Sums the red, green and blue differences and ignores alpha. For example, GREEN against
        // 0xFF1D5C21 differs by 2 + 2 + 1 = 5, which is under 12.
        return Math.abs(Color.red(expected) - Color.red(color)) + Math.abs(Color.green(expected) - Color.green(color))
                + Math.abs(Color.blue(expected) - Color.blue(color)) < 12;
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        // The PNG goes into the target folder so the rendered page can be inspected after a run.
        try (OutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void thePdfIssueShowsItsFirstPage() throws Exception {
        open();
        // The sample issue has three pages.
        assertEquals(3, reader.getReaderView().getPages().size());
        waitForTiles();
        Bitmap screen = screen();
        save(screen, "pdf-page1.png");
        assertEquals(GREEN, pageCorner(screen));
    }

    @Test
    public void aSwipeShowsTheSecondPage() throws Exception {
        open();
        waitForTiles();
        View view = reader.getReaderView();
        long start = SystemClock.uptimeMillis();
        // A leftward swipe from x 330 to x 30 in five 60 px steps over 60 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 330, 400, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, 330 - i * 60, 400, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, 30, 400, 0));
        KioskTestSupport.waitFor(() -> reader.getReaderView().getCurrentPageIndex() == 1);
        waitForTiles();
        assertEquals(BLUE, pageCorner(screen()));
    }

    @Test
    public void zoomingInRendersTheTilesAgainSharper() throws Exception {
        open();
        float before = waitForTiles().grid.scale;
        View view = reader.getReaderView();
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 60, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, 60, 300, 0));
        // Two taps 100 ms apart at the same point; the test then waits for the container's scale
        // to reach its maximum.
        view.dispatchTouchEvent(MotionEvent.obtain(start + 100, start + 100, MotionEvent.ACTION_DOWN, 60, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start + 100, start + 150, MotionEvent.ACTION_UP, 60, 300, 0));
        KioskTestSupport.waitFor(() -> page().getScale() == page().getZoomMax());
        TileView tiles = waitForTiles();
        // The tile grid's scale must be the earlier scale times the maximum zoom; for example,
        // 0.86 × 3 gives 2.58, within 0.01.
        assertEquals(before * page().getZoomMax(), tiles.grid.scale, 0.01);
    }

    @Test
    public void thePageGridShowsTheRenderedThumbnails() throws Exception {
        open();
        for (Page page : reader.getReaderView().getPages()) {
            KioskTestSupport.waitFor(() -> new File(page.getThumbnailFilePath()).length() > 0);
        }
        // A tap in the reader view brings up the menu bar, whose "Pages" item starts the grid
        // activity for a result.
        ReaderBarsControllerTest.tap(reader.getReaderView(), 180, 300);
        KioskTestSupport.waitFor(() -> reader.getBarsController().getMenuBarState() == DisplayStateType.ADDED);
        MenuBar menuBar = KioskTestSupport.find(reader.getWindow().getDecorView(), MenuBar.class);
        for (int i = 0; i < menuBar.getChildCount(); i++) {
            View item = menuBar.getChildAt(i);
            if (item instanceof TextView && "Pages".contentEquals(((TextView) item).getText())) item.performClick();
        }
        Intent gridIntent = shadowOf(reader).getNextStartedActivityForResult().intent;
        // The grid activity is built from the intent the reader started and is made visible, so
        // its cells bind.
        ActivityController<MatriceViewActivity> gridController = Robolectric.buildActivity(MatriceViewActivity.class, gridIntent).setup().visible();
        MatriceViewActivity grid = gridController.get();
        GridView pages = KioskTestSupport.find(grid.getWindow().getDecorView(), GridView.class);
        assertEquals(3, pages.getAdapter().getCount());
        assertTrue(KioskTestSupport.visibleTexts(pages).contains("Cover"));
        // The thumbnail checked is the image of the first grid item found.
        ImageView thumbnail = KioskTestSupport.find(KioskTestSupport.find(pages, MatricePageGridItem.class), ImageView.class);
        // the page's green band, at the top of the thumbnail
        KioskTestSupport.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable && near(GREEN, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap()
                .getPixel(thumbnail.getDrawable().getIntrinsicWidth() / 2, thumbnail.getDrawable().getIntrinsicHeight() / 8)));
        // a grid left open would bind its cells in a later test, with that test's bookmark manager
        gridController.pause().stop().destroy();
    }

    @Test
    public void aDamagedPdfShowsTheErrorWithoutACrash() throws Exception {
        // The issue's files live in the folder given by the ExtraDocumentPath extra, and
        // winter.pdf is overwritten with a header followed by no PDF body.
        File folder = new File(reading.intent.getStringExtra("ExtraDocumentPath"));
        FileUtils.write(new File(folder, "winter.pdf"), "%PDF-1.4 this is no PDF", "UTF-8");
        // A copy of the reading's intent, aimed at ReaderPrivateActivity, opens the damaged issue.
        reader = Robolectric.buildActivity(ReaderPrivateActivity.class, new Intent(reading.intent).setClass(reading.intent.getComponent() == null
                ? null : RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class)).setup().get();
        KioskTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The reader shows the parse-error dialog and builds no reader view.
        assertNull(reader.getReaderView());
        assertEquals(reader.getString(R.string.afdpreaderengine_fatal_error_cant_parse_document),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
