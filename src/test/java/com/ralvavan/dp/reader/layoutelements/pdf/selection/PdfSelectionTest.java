package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.model.Constants;

import kioskserver.KioskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Text selection and annotations on the sample PDF issue (issue 5) opened from the kiosk: its first
 * page says "A sample PDF issue" at (30, 400) in 20 pt, on a 420 x 595 pt page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PdfSelectionTest {

    private KioskServer server;
    private Intent readIntent;
    private ReaderActivity reader;

    @Before
    public void setUp() throws Exception {
        KioskTestSupport.newProcess();
        server = KioskTestSupport.startServer();
        readIntent = KioskTestSupport.downloadAndRead("issue-5", "issue-5-content");
        open();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() throws Exception {
        reader = Robolectric.buildActivity(ReaderActivity.class, readIntent).setup().get();
        KioskTestSupport.waitFor(() -> reader.getReaderView() != null && pdf() != null && pdf().getAnnotationOverlay() != null
                && pdf().getAnnotationOverlay().isReady());
    }

    private AbsLEPDF<?> pdf() {
        if (reader.getReaderView().getCurrentLayoutContainer() == null) return null;
        for (LayoutElement<?> element : reader.getReaderView().getCurrentLayoutContainer().getLayoutElements()) {
            if (element instanceof AbsLEPDF) return (AbsLEPDF<?>) element;
        }
        return null;
    }

    private AnnotationOverlay overlay() {
        return pdf().getAnnotationOverlay();
    }

    /** Long-presses the point of the first page given in PDF points from its top left corner. */
    private void longPress(float x, float y) throws Exception {
        Constants.Rect rect = pdf().getRectInScreenPhone();
        float scale = (float) (rect.size.width / 420);
        float screenX = (float) rect.origin.x + x * scale;
        float screenY = (float) rect.origin.y + y * scale;
        View window = reader.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, screenX, screenY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        KioskTestSupport.waitFor(() -> !AnnotationSelectionManager.getInstance().isLoading());
        long end = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(start, end, MotionEvent.ACTION_UP, screenX, screenY, 0));
        KioskTestSupport.waitFor(() -> !AnnotationSelectionManager.getInstance().isLoading());
    }

    private String selectedText() {
        return overlay().getWorkingAnnotation() == null ? null : overlay().getWorkingAnnotation().getSelection().getText();
    }

    @Test
    public void aLongPressOnAWordSelectsIt() throws Exception {
        longPress(80, 190);
        assertEquals("sample", selectedText());
    }

    @Test
    public void aLongPressOnAnEmptyAreaSelectsNothing() throws Exception {
        longPress(300, 560);
        assertNull(selectedText());
    }
}
