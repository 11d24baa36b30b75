package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.moosepeterson.wrpdbtj.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The reader, opened as the kiosk opens it: the sample issue downloaded from the kiosk server
 * stand-in, then read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReaderActivityTest {

    private KioskTestSupport.Reading reading;

    @Before
    public void setUp() throws Exception {
        reading = KioskTestSupport.read("issue-1", "issue-1-content");
    }

    @After
    public void tearDown() {
        reading.server.stop();
    }

    private static ReaderActivity open(Class<? extends ReaderActivity> type, Intent intent) throws Exception {
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        ReaderActivity reader = Robolectric.buildActivity(type, intent).setup().get();
        KioskTestSupport.waitFor(() -> reader.getReaderView() != null || ShadowDialog.getLatestDialog() != before);
        return reader;
    }

    private static LayoutContainer page(ReaderActivity reader) {
        return reader.getReaderView().getCurrentLayoutContainer();
    }

    private static void swipeLeft(View view) throws Exception {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 330, 400, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, 330 - i * 60, 400, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 60, MotionEvent.ACTION_UP, 30, 400, 0));
        KioskTestSupport.waitFor(() -> true);
    }

    private static void doubleTap(View view, float x, float y) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start + 100, start + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start + 100, start + 150, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theKioskOpensTheIssueAtItsFirstPageWithItsImages() throws Exception {
        assertEquals(ReaderActivity.class.getName(), reading.intent.getComponent().getClassName());
        ReaderActivity reader = open(ReaderActivity.class, reading.intent);
        assertEquals(0, reader.getReaderView().getCurrentPageIndex());
        KioskTestSupport.waitFor(() -> page(reader).getLayoutElements().size() == 2);
        LayoutElement<?> photo = page(reader).getLayoutElements().get(0);
        assertNotNull(((ImageView) photo.getChildAt(0)).getDrawable());
        assertEquals(page(reader).getWidth(), photo.getChildAt(0).getWidth());
    }

    /** @return how many listeners connectivity changes are sent to */
    private static int connectivityListeners() {
        int[] count = {0};
        com.ralvavan.events.DispatchListenersManager.getInstance().perform(new com.ralvavan.events.DispatchEvent<com.ralvavan.utils.connection.ConnectivityListener.OnConnectivityChangedListener>(
                com.ralvavan.utils.connection.ConnectivityListener.OnConnectivityChangedListener.class) {
            @Override
            public void dispatch(Object listener) {
                count[0]++;
            }
        });
        return count[0];
    }

    @Test
    public void aSwipeShowsTheNextPageThenTheNextArticle() throws Exception {
        ReaderActivity reader = open(ReaderActivity.class, reading.intent);
        ReaderView view = reader.getReaderView();
        int listening = connectivityListeners();
        swipeLeft(view);
        KioskTestSupport.waitFor(() -> view.getCurrentPageIndex() == 1);
        View photo = page(reader).getLayoutElements().get(0).getChildAt(0);
        assertTrue(photo.getWidth() > 0 && photo.getHeight() > 0);
        swipeLeft(view);
        KioskTestSupport.waitFor(() -> view.getCurrentPageIndex() == 2);
        assertEquals(1, page(reader).getPageModel().getArticleIndex());
        assertEquals(0, page(reader).getPageModel().getIndexInArticle());
        // the first page, dropped two pages on, no longer listens; the two kept do
        assertEquals(listening + 1, connectivityListeners());
    }

    @Test
    public void aDoubleTapZoomsInThenOutAndAZoomedPageScrolls() throws Exception {
        ReaderActivity reader = open(ReaderActivity.class, reading.intent);
        doubleTap(reader.getReaderView(), 60, 300);
        KioskTestSupport.waitFor(() -> page(reader).getScale() == page(reader).getZoomMax());
        // zoomed in, a swipe scrolls the page instead of turning it
        int scrollX = page(reader).getScrollX();
        swipeLeft(reader.getReaderView());
        assertEquals(0, reader.getReaderView().getCurrentPageIndex());
        assertTrue(page(reader).getScrollX() > scrollX);
        doubleTap(reader.getReaderView(), 60, 300);
        KioskTestSupport.waitFor(() -> page(reader).getScale() == 1);
    }

    @Test
    public void aPackageThatDoesNotMatchItsHashShowsTheErrorAndThePrivateReaderOpensIt() throws Exception {
        File folder = new File(reading.intent.getStringExtra("ExtraDocumentPath"));
        FileUtils.write(new File(folder, "documentInfo.xml"), "\n", "UTF-8", true);

        ReaderActivity reader = open(ReaderActivity.class, reading.intent);
        assertNull(reader.getReaderView());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(reader.getString(R.string.afdpreaderengine_fatal_error_integrity), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        KioskTestSupport.waitFor(reader::isFinishing);

        ReaderActivity privateReader = open(ReaderPrivateActivity.class, new Intent(reading.intent).setClass(reader, ReaderPrivateActivity.class));
        assertNotNull(privateReader.getReaderView());
    }

    @Test
    public void aMissingOrBrokenDocumentShowsTheErrorWithoutACrash() throws Exception {
        File folder = new File(reading.intent.getStringExtra("ExtraDocumentPath"));
        Intent intent = new Intent(reading.intent).setClass(reading.intent.getComponent() == null ? null : org.robolectric.RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
        FileUtils.write(new File(folder, "documentInfo.xml"), "<document><layout", "UTF-8");
        ReaderActivity broken = open(ReaderPrivateActivity.class, intent);
        assertNull(broken.getReaderView());
        assertEquals(broken.getString(R.string.afdpreaderengine_fatal_error_cant_parse_document),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        new File(folder, "documentInfo.xml").delete();
        ReaderActivity missing = open(ReaderPrivateActivity.class, intent);
        assertNull(missing.getReaderView());
        assertEquals(missing.getString(R.string.afdpreaderengine_fatal_error_cant_parse_document),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
