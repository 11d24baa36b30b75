/*
 * Drives text selection on the first page of sample PDF issue 5 with touch events sent to the
 * reader's window. The results are checked in the annotation overlay, the clipboard and the
 * annotation database. Positions are given in PDF points from the page's top left and converted to
 * screen pixels by screen. Each gesture waits until AnnotationSelectionManager stops loading and
 * then draws the window, so the overlay's state is read only after a draw. open can run again
 * within a test to reopen the same issue, which the persistence test relies on.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.ralvavan.dp.annotations.AnnotationDbHelper;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderBarsControllerTest;
import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.actions.SelectionActionHandler;
import com.ralvavan.dp.reader.layoutelements.pdf.actions.SelectionStyles;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationElement;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.StrikeOutAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfDocumentWrapper;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * Text selection and annotations on the sample PDF issue (issue 5) opened from the kiosk: its first
 * page says "A sample PDF issue" at (30, 400) in 20 pt, on a 420 x 595 pt page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PdfSelectionTest {

    private KioskTestSupport.Reading reading;
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity reader;

    @Before
    public void setUp() throws Exception {
        reading = KioskTestSupport.read("issue-5", "issue-5-content");
        open();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        reading.server.stop();
    }

    private void open() throws Exception {
        controller = reading.open();
        reader = controller.get();
        // A test may begin only when the PDF element's annotation overlay reports ready.
        KioskTestSupport.waitFor(() -> pdf() != null && pdf().getAnnotationOverlay() != null
                && pdf().getAnnotationOverlay().isReady());
        // the page grid's thumbnails, rendered at opening, use the same PDF engine as the selection
        for (Page page : reader.getReaderView().getPages()) {
            // File.length is 0 for a file that does not exist, so this waits for each thumbnail to
            // be written with content.
            KioskTestSupport.waitFor(() -> new File(page.getThumbnailFilePath()).length() > 0);
        }
    }

    private AbsLEPDF<?> pdf() {
        // Returns null until a container exists, and also when no element in it is an AbsLEPDF, so
        // callers can poll it.
        if (reader.getReaderView().getCurrentLayoutContainer() == null) return null;
        for (LayoutElement<?> element : reader.getReaderView().getCurrentLayoutContainer().getLayoutElements()) {
            if (element instanceof AbsLEPDF) return (AbsLEPDF<?>) element;
        }
        return null;
    }

    private AnnotationOverlay overlay() {
        return pdf().getAnnotationOverlay();
    }

    /** @return the screen point of a point of the first page given in PDF points from its top left */
    private float[] screen(float x, float y) {
        Constants.Rect rect = pdf().getRectInScreenPhone();
        // Scales by the element's screen width over the 420 pt page width; for example, 360 px
        // gives about 0.857, so point (80, 190) maps to the origin plus about (68.6, 162.9).
        float scale = (float) (rect.size.width / 420);
        return new float[] {(float) rect.origin.x + x * scale, (float) rect.origin.y + y * scale};
    }

    private void tap(float x, float y) throws Exception {
        float[] point = screen(x, y);
        ReaderBarsControllerTest.tap(reader.getWindow().getDecorView(), point[0], point[1]);
        KioskTestSupport.waitFor(() -> !AnnotationSelectionManager.getInstance().isLoading());
    }

    /** Clicks the item of the selection's action bar. */
    private void click(int itemId) throws Exception {
        SelectionActionHandler actions = (SelectionActionHandler) AnnotationSelectionManager.getInstance().getSelectionActionMenu();
        // Fires the menu item through the selection's action mode as a click would, then lets
        // pending work run and draws.
        actions.getActionMode().getMenu().performIdentifierAction(itemId, 0);
        KioskTestSupport.waitFor(() -> true);
        draw();
    }

    /** @return the saved annotation the overlay has at a point of the page given in PDF points */
    private AnnotationElement annotationAt(float x, float y) {
        // Uses the element's own width and no origin, because findAnnotationAt takes coordinates
        // within the element; at 360 px wide, (80, 190) becomes (68, 162) after int truncation.
        float scale = (float) (pdf().getWidth() / 420f);
        return overlay().findAnnotationAt(new Point((int) (x * scale), (int) (y * scale)), 10, 10);
    }

    /** @return the rows of the annotation store, as "selection_mode color" */
    private String rows() {
        StringBuilder rows = new StringBuilder();
        // Rows come back ordered by selection_mode, each followed by a semicolon; the result is an
        // empty string when the table has no rows. The cursor is closed by try-with-resources.
        try (Cursor cursor = new AnnotationDbHelper(reader).getReadableDatabase()
                .rawQuery("select selection_mode, color from annotations order by selection_mode", null)) {
            while (cursor.moveToNext()) rows.append(cursor.getInt(0)).append(' ').append(cursor.getInt(1)).append(';');
        }
        return rows.toString();
    }

    /** Long-presses the point of the first page given in PDF points from its top left corner. */
    private void longPress(float x, float y) throws Exception {
        float screenX = screen(x, y)[0];
        float screenY = screen(x, y)[1];
        View window = reader.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
        // Holding the finger down while the main looper's clock passes the long-press timeout plus
        // 100 ms lets the long press fire before the up is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        KioskTestSupport.waitFor(() -> !AnnotationSelectionManager.getInstance().isLoading());
        long end = SystemClock.uptimeMillis();
        // The up keeps the down's start time, so both events belong to one gesture.
        window.dispatchTouchEvent(MotionEvent.obtain(start, end, MotionEvent.ACTION_UP, screenX, screenY, 0));
        KioskTestSupport.waitFor(() -> !AnnotationSelectionManager.getInstance().isLoading());
        draw();
    }

    /** Draws the window, as the screen does after a change. */
    private void draw() {
        View window = reader.getWindow().getDecorView();
        // The window is drawn into an offscreen bitmap of its own size, only so that its views run
        // their drawing code.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private String selectedText() {
        // Null when the overlay holds no working annotation, that is, when nothing is selected.
        return overlay().getWorkingAnnotation() == null ? null : overlay().getWorkingAnnotation().getSelection().getText();
    }

    @Test
    public void aLongPressOnAWordSelectsIt() throws Exception {
        // 190 pt from the top is 5 pt above the text's baseline at 595 - 400 = 195 pt, inside its
        // 20 pt glyphs.
        longPress(80, 190);
        assertEquals("sample", selectedText());
    }

    @Test
    public void draggingTheEndHandleExtendsTheSelection() throws Exception {
        longPress(80, 190);
        // The test drags the child with id 2 as the selection's end handle.
        View handle = pdf().findViewById(2);
        int[] location = new int[2];
        handle.getLocationOnScreen(location);
        float fromX = location[0] + handle.getWidth() / 2f;
        float fromY = location[1] + handle.getHeight() / 2f;
        float[] to = screen(155, 190);
        View window = reader.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // The five moves each cover a fifth of the way from the handle's centre to (155, 190),
            // taking the end over the next word.
            window.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (to[0] - fromX) * i / 5, fromY + (to[1] - fromY) * i / 5, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP, to[0], to[1], 0));
        KioskTestSupport.waitFor(() -> true);
        assertEquals("sample PDF", selectedText());
    }

    @Test
    public void copyPutsTheSelectedWordOnTheClipboard() throws Exception {
        longPress(80, 190);
        click(EngineResources.id.pdf_selection_action_bar_copy);
        ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("sample", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aHighlightAnUnderlineAndAStrikeOutAreSavedAndShownAgainAfterReopening() throws Exception {
        longPress(80, 190);
        click(EngineResources.id.pdf_selection_action_bar_color_yellow);
        // a tap beside the text ends the selection and takes its handles away
        tap(300, 560);
        longPress(190, 190);
        click(EngineResources.id.pdf_selection_action_bar_underline);
        tap(300, 560);
        longPress(45, 230);
        click(EngineResources.id.pdf_selection_action_bar_cross_out);
        tap(300, 560);
        // Rows are ordered by selection_mode: 0 for the yellow highlight, and 1 and 2 for the
        // underline and the strike-out, both stored as Color.RED.
        assertEquals("0 " + SelectionStyles.yellow + ";1 " + Color.RED + ";2 " + Color.RED + ";", rows());

        // the reader that ends takes its selection manager off the PDF engine's listeners
        Field listeners = PdfDocumentWrapper.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // Reads the size of the engine singleton's private listeners list by reflection before the
        // reader is destroyed and reopened.
        int listening = ((List<?>) listeners.get(PdfDocumentWrapper.getInstance())).size();
        controller.pause().stop().destroy();
        open();
        // The same count after reopening means the old reader's listener was removed when the new
        // one was added.
        assertEquals(listening, ((List<?>) listeners.get(PdfDocumentWrapper.getInstance())).size());
        // After reopening, each annotation is read back from the store and found at the point
        // where it was made.
        assertTrue(annotationAt(80, 190) instanceof HighlightAnnotation);
        assertTrue(annotationAt(190, 190) instanceof UnderlineAnnotation);
        assertTrue(annotationAt(45, 230) instanceof StrikeOutAnnotation);
    }

    @Test
    public void deletingATappedAnnotationRemovesItsRow() throws Exception {
        longPress(80, 190);
        click(EngineResources.id.pdf_selection_action_bar_color_yellow);
        tap(300, 560);
        assertEquals("0 " + SelectionStyles.yellow + ";", rows());
        // Tapping the saved highlight selects it, so the delete item acts on it.
        tap(80, 190);
        click(EngineResources.id.pdf_selection_action_bar_delete);
        // The test waits for the table to empty instead of checking it at once.
        KioskTestSupport.waitFor(() -> rows().isEmpty());
    }

    @Test
    public void aLongPressOnAnEmptyAreaSelectsNothing() throws Exception {
        // A point near the bottom right, where the page has no text, must leave nothing selected.
        longPress(300, 560);
        assertNull(selectedText());
    }
}
