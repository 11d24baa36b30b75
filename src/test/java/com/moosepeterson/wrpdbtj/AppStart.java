/*
 * Robolectric test that drives the app from launch to reading against the local kiosk server on
 * port 8765. It resets the app's singletons, starts LauncherActivity, waits for the issue data,
 * prints the visible texts and saves a screenshot. It then acquires, downloads and opens issue-1
 * through IssueDataController, builds ReaderActivity from the intent the launcher records, and
 * saves screenshots before and after a tap on the page. Each step waits through
 * KioskTestSupport.waitFor, which advances the main looper until its condition holds.
 */
package com.moosepeterson.wrpdbtj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.template.kiosk.activities.LauncherActivity;
import com.ralvavan.dp.template.kiosk.controller.IssueDataController;

import kioskserver.KioskServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the app: the kiosk server stand-in and LauncherActivity under Robolectric. Prints what
 * the screen shows and writes a screenshot to target/launcher.png; then gets, downloads and reads
 * the free sample issue, and writes the reader's first page to target/reader.png. Run it with
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Must run before the launcher is built, so the activity meets freshly cleared singletons
        // and a bound rendering service.
        KioskTestSupport.newProcess();
        KioskServer server = KioskTestSupport.startServer();
        // The finally block stops the server even when a wait times out, so the next test can bind
        // the same port.
        try {
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            final LauncherActivity activity = controller.get();
            KioskTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return IssueDataController.getInstance(activity).isDataReady();
                }
            });
            // The sleep gives background threads real time to finish, and the always-true wait
            // then runs the main looper once for 50 ms so their posted results reach the views
            // before the screen is read.
            Thread.sleep(500);
            KioskTestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return true;
                }
            });
            View root = activity.getWindow().getDecorView();
            System.out.println("Section: " + activity.getSelectedItem().getTitle());
            for (String text : KioskTestSupport.visibleTexts(root)) System.out.println("  " + text);
            screenshot(root, new File("target/launcher.png"));
            System.out.println("Screenshot: target/launcher.png");

            // the free sample issue: obtain it, download it and read it, as the cell's buttons do
            final IssueController issues = IssueController.getInstance(activity);
            // issue-1 is obtained through buy, the same call the cell's Get button makes;
            // acquisition completes asynchronously, hence the wait.
            IssueDataController.getInstance(activity).buy(activity, issues.getIssue("issue-1"));
            KioskTestSupport.waitFor(() -> issues.getIssue("issue-1").isAcquired());
            IssueDataController.getInstance(activity).download(issues.getIssue("issue-1"), "issue-1-content");
            KioskTestSupport.waitFor(() -> issues.getIssue("issue-1").getSourceKiosk("issue-1-content").isDownloaded());
            IssueDataController.getInstance(activity).read(activity, issues.getIssue("issue-1"), "issue-1-content", null);
            // Robolectric records started activities instead of launching them, so the reader is
            // built from the recorded intent.
            KioskTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent read = shadowOf(activity).getNextStartedActivity();
            final ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, read).setup().get();
            KioskTestSupport.waitFor(() -> reader.getReaderView() != null);
            Thread.sleep(300);
            KioskTestSupport.waitFor(() -> true);
            // Prints the document path extra and the current page's index next to the total page
            // count.
            System.out.println("Reader: " + read.getStringExtra("ExtraDocumentPath") + ", page "
                    + reader.getReaderView().getCurrentLayoutContainer().getPageModel().getIndex() + " of " + reader.getReaderView().getPages().size());
            screenshot(reader.getWindow().getDecorView(), new File("target/reader.png"));
            System.out.println("Screenshot: target/reader.png");

            // a tap on the page shows the bars
            long now = android.os.SystemClock.uptimeMillis();
            // A down and an up 30 ms apart at the same point (200, 400) make a tap rather than a
            // drag.
            reader.getReaderView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 200, 400, 0));
            reader.getReaderView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 30, android.view.MotionEvent.ACTION_UP, 200, 400, 0));
            KioskTestSupport.waitFor(() -> reader.getBarsController().getMenuBarState() == com.ralvavan.utils.DisplayStateType.ADDED);
            screenshot(reader.getWindow().getDecorView(), new File("target/reader-bars.png"));
            System.out.println("Screenshot: target/reader-bars.png");
        } finally {
            server.stop();
        }
    }

    static void screenshot(View root, File file) throws Exception {
        // The root must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
