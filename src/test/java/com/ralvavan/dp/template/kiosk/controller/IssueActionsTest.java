/*
 * Tests of the buttons on the launcher's issue cells, run on an 800x1280 dp screen against a local
 * kiosk server. They cover getting and downloading the free issue, reading it, deleting it,
 * cancelling a download, buying a priced issue, previews, reading a multi-part source while it
 * downloads, and a download that fails once the server stops. setUp builds the launcher and waits
 * for the "Autumn Kitchen" cell, so every catalogue cell that tests use is taken as rendered.
 * Tests act through click, which waits for a button to be usable, and then watch issue and source
 * state through IssueController. Some tests restart the server with a file name and a latch, then
 * count the latch down at the exact step where the held transfer should go on.
 */
package com.ralvavan.dp.template.kiosk.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.moosepeterson.wrpdbtj.R;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.template.kiosk.activities.LauncherActivity;
import com.ralvavan.dp.template.kiosk.ui.IssueView;
import com.google.analytics.tracking.android.GoogleAnalytics;

import kioskserver.KioskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The issue cells' buttons, run from the launcher against the kiosk server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class IssueActionsTest {

    /**
     * Null once a test has stopped the server itself, so tearDown skips it.
     */
    private KioskServer server;
    private LauncherActivity activity;
    /**
     * The IssueController singleton for the activity. Tests read issue and source state from it.
     */
    private IssueController controller;

    @Before
    public void setUp() throws Exception {
        KioskTestSupport.newProcess();
        server = KioskTestSupport.startServer();
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        controller = IssueController.getInstance(activity);
        // cell returns null until a shown cell holds this issue, so the wait passes once that cell
        // is on screen.
        KioskTestSupport.waitFor(() -> cell("Autumn Kitchen") != null);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Collects every shown IssueView, then returns the first whose bound issue has this exact
     * name. It returns null when no shown cell matches or a cell has no issue bound yet.
     */
    private IssueView cell(String name) {
        List<IssueView> cells = new ArrayList<IssueView>();
        collect(activity.getWindow().getDecorView(), cells);
        for (IssueView cell : cells) {
            if (cell.getIssue() != null && cell.getIssue().getName().equals(name)) return cell;
        }
        return null;
    }

    /**
     * Walks the tree depth-first, adding shown IssueViews in tree order.
     */
    private static void collect(View view, List<IssueView> cells) {
        if (view instanceof IssueView && view.isShown()) cells.add((IssueView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cells);
        }
    }

    /**
     * Waits until the button is both shown and enabled, then looks the cell up again instead of
     * reusing the one the wait found, and clicks the button found in that fresh lookup.
     */
    private void click(String issueName, int buttonId) throws Exception {
        KioskTestSupport.waitFor(() -> {
            View button = cell(issueName).findViewById(buttonId);
            return button.isShown() && button.isEnabled();
        });
        cell(issueName).findViewById(buttonId).performClick();
    }

    /**
     * Looks up the issue by its id, then the source by its own id within that issue. The pair also
     * names the source's folder in KioskConstants.getSourceFolder.
     */
    private SourceKiosk source(String issueId, String sourceId) {
        return controller.getIssue(issueId).getSourceKiosk(sourceId);
    }

    /**
     * The last notification in the list the NotificationManager shadow keeps, or null when none
     * has been posted. Tests compare its EXTRA_TEXT with the success and failure strings.
     */
    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Obtains the free issue and downloads it: the state the read and delete jobs start from. */
    private void obtainAndDownloadFreeIssue() throws Exception {
        // The download button is clicked only after the issue reports acquired, and the method
        // returns once the source reports downloaded.
        click("Spring Special", R.id.AF_issueBuyButton);
        KioskTestSupport.waitFor(() -> controller.getIssue("issue-1").isAcquired());
        click("Spring Special", R.id.AF_issueDownloadButton);
        KioskTestSupport.waitFor(() -> source("issue-1", "issue-1-content").isDownloaded());
    }

    @Test
    public void obtainingTheFreeIssueAddsItToTheLibraryAndDownloadingItUnzipsIt() throws Exception {
        obtainAndDownloadFreeIssue();
        assertEquals(1, IssueDataController.getInstance(activity).getLibraryIssues().size());

        // The unzipped package must contain documentInfo.xml in the folder named by the issue and
        // source ids.
        File folder = KioskConstants.getSourceFolder(activity, "issue-1", "issue-1-content");
        assertTrue(new File(folder, "documentInfo.xml").isFile());
        // The hash kept in SettingsManager must equal the source's hash and be 32 characters long.
        assertEquals(source("issue-1", "issue-1-content").getHash(), SettingsManager.getIssueHash(activity, "issue-1"));
        assertEquals(32, SettingsManager.getIssueHash(activity, "issue-1").length());
        // The success notification is waited for, not just checked, since it can be posted after
        // the source flag changes.
        KioskTestSupport.waitFor(() -> activity.getString(R.string.afdptek_notif_success_txt).equals(lastNotification().extras.getString(Notification.EXTRA_TEXT)));
        KioskTestSupport.waitFor(() -> cell("Spring Special").findViewById(R.id.AF_issueProgressReadButton).isShown());
    }

    @Test
    public void readStartsTheReaderIntentWithThePathHashAndIssueId() throws Exception {
        obtainAndDownloadFreeIssue();
        click("Spring Special", R.id.AF_issueProgressReadButton);
        // peekNextStartedActivity leaves the intent queued. getNextStartedActivity below then
        // takes it out of the queue.
        KioskTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KioskConstants.getSourceFolder(activity, "issue-1", "issue-1-content").getAbsolutePath(), intent.getStringExtra("ExtraDocumentPath"));
        assertEquals(SettingsManager.getIssueHash(activity, "issue-1"), intent.getStringExtra("ExtraAndroidHash"));
        assertEquals("issue-1", intent.getStringExtra("ExtraIssueID"));
        // The analytics hit for reading names the issue and action, followed by two null fields.
        assertTrue(GoogleAnalytics.getInstance(activity).getTracker(activity.getString(R.string.afdptek_public_stat_googleanalytics_id)).getHits().contains("event Spring Special/read/null/null"));
    }

    @Test
    public void deleteRemovesThePackage() throws Exception {
        obtainAndDownloadFreeIssue();
        click("Spring Special", R.id.AF_issueDeleteContentImageButton);
        // Readable turning false marks the deletion. The folder must then be gone while the issue
        // stays acquired.
        KioskTestSupport.waitFor(() -> !source("issue-1", "issue-1-content").isReadable());
        assertFalse(KioskConstants.getSourceFolder(activity, "issue-1", "issue-1-content").exists());
        // still acquired, so it stays in the library
        assertEquals(1, IssueDataController.getInstance(activity).getLibraryIssues().size());
    }

    @Test
    public void cancellingADownloadMidwayLeavesNothingOfIt() throws Exception {
        // The server is restarted so that it holds back issue-1.zip until the latch is counted
        // down. This keeps the download in progress while it is cancelled.
        CountDownLatch rest = new CountDownLatch(1);
        server.stop();
        server = KioskTestSupport.startServer("issue-1.zip", rest);
        click("Spring Special", R.id.AF_issueBuyButton);
        click("Spring Special", R.id.AF_issueDownloadButton);
        KioskTestSupport.waitFor(() -> source("issue-1", "issue-1-content").getGlobalDownloadProgress() > 0);
        // Cancelling opens a confirmation dialog. The cancel goes ahead only after its positive
        // button is clicked.
        click("Spring Special", R.id.AF_issueCancelDownloadButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cancelling flag must be set while the transfer is still held. The latch is released
        // only afterwards, so the download can stop.
        KioskTestSupport.waitFor(() -> source("issue-1", "issue-1-content").isDownloadCancelling());
        rest.countDown();
        KioskTestSupport.waitFor(() -> !source("issue-1", "issue-1-content").isDownloadStarted());
        assertFalse(source("issue-1", "issue-1-content").isDownloaded());
        assertFalse(KioskConstants.getSourceFolder(activity, "issue-1", "issue-1-content").exists());
        // Nothing whose name starts with issue-1 may remain in the cache directory after the
        // cancel, along with no source folder.
        assertEquals(0, activity.getCacheDir().list((folder, name) -> name.startsWith("issue-1")).length);
        KioskTestSupport.waitFor(() -> activity.getString(R.string.afdptek_notif_failed_txt).equals(lastNotification().extras.getString(Notification.EXTRA_TEXT)));
    }

    @Test
    public void buyingAPricedIssueLeavesItUnpaid() throws Exception {
        click("Summer Travel", R.id.AF_issueBuyButton);
        // The test waits for buying to end, then expects the priced issue still not acquired and
        // the library still empty.
        KioskTestSupport.waitFor(() -> !controller.getIssue("issue-2").isBuying());
        assertFalse(controller.getIssue("issue-2").isAcquired());
        assertTrue(IssueDataController.getInstance(activity).getLibraryIssues().isEmpty());
    }

    @Test
    public void thePreviewDownloadsThenReadsWhileTheIssueIsNotAcquired() throws Exception {
        // The first click on the preview button downloads the preview source, and the second,
        // after it is readable, starts the reader with the preview folder as ExtraDocumentPath.
        click("Summer Travel", R.id.AF_issuePreviewImageButton);
        KioskTestSupport.waitFor(() -> source("issue-2", "issue-2-preview").isReadable());
        click("Summer Travel", R.id.AF_issuePreviewImageButton);
        KioskTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(KioskConstants.getSourceFolder(activity, "issue-2", "issue-2-preview").getAbsolutePath(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("ExtraDocumentPath"));
    }

    @Test
    public void aMultiPartSourceIsReadAfterItsFirstPartAndTheReaderFollowsTheRest() throws Exception {
        // the server holds the second half of the second part until the reader is open
        CountDownLatch secondPart = new CountDownLatch(1);
        server.stop();
        server = KioskTestSupport.startServer("issue-3-part2.zip", secondPart);
        // issue-3 is obtained by redeeming a code, not with the buy button.
        KioskTestSupport.redeem(activity, "AUTUMN-2026", "issue-3");
        click("Autumn Kitchen", R.id.AF_issueDownloadButton);
        // The read button is clicked right after the download starts. The reader must open while
        // the second part is still held.
        click("Autumn Kitchen", R.id.AF_issueProgressReadButton);
        KioskTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The reader is built from the launcher's queued intent, as the system would start it.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        KioskTestSupport.waitFor(() -> reader.getReaderView() != null);
        // the bars show the download's pill, and the page of the second part its veil
        reader.getBarsController().showBars();
        ProgressBar bar = KioskTestSupport.find(reader.getWindow().getDecorView(), ProgressBar.class);
        KioskTestSupport.waitFor(() -> bar.isShown());
        // The percent label is taken to be the second child of the progress bar's parent.
        TextView percent = (TextView) ((ViewGroup) bar.getParent()).getChildAt(1);
        int shown = source("issue-3", "issue-3-content").getGlobalDownloadProgress();
        // With the second part held, progress must sit from 50 up to 99, and the label must show
        // the same number followed by %.
        assertTrue(shown >= 50 && shown < 100);
        assertEquals(shown + "%", percent.getText().toString());
        // Page index 1, with no animation. Its veil view is found through fixed child positions
        // beside the reader's current layout container.
        reader.getReaderView().goToPage(1, false);
        ViewGroup veil = (ViewGroup) ((ViewGroup) ((ViewGroup) reader.getReaderView().getCurrentLayoutContainer().getParent()).getChildAt(1)).getChildAt(0);
        assertTrue(veil.getChildAt(0).isShown());
        List<Object> progress = new ArrayList<Object>();
        // Records each RESOURCESPROGRESS value the document status reports after this point.
        reader.getDocument().getDocumentStatus().addPropertyChangeListener("RESOURCESPROGRESS", event -> progress.add(event.getNewValue()));

        // Releasing the latch lets the held part finish. The final reported progress must be 100,
        // the veil and bar must hide, and files from both parts must be present.
        secondPart.countDown();
        KioskTestSupport.waitFor(() -> source("issue-3", "issue-3-content").isDownloaded() && !bar.isShown());
        assertEquals(100, progress.get(progress.size() - 1));
        assertFalse(veil.getChildAt(0).isShown());
        File folder = KioskConstants.getSourceFolder(activity, "issue-3", "issue-3-content");
        assertTrue(new File(folder, "documentInfo.xml").isFile() && new File(folder, "images/p2.png").isFile());
    }

    @Test
    public void aDownloadWithTheServerStoppedEndsInAFailureNotification() throws Exception {
        click("Spring Special", R.id.AF_issueBuyButton);
        KioskTestSupport.waitFor(() -> controller.getIssue("issue-1").isAcquired());
        server.stop();
        server = null;
        // Starts the download through IssueDataController directly, not the cell's button, with
        // the server already stopped.
        IssueDataController.getInstance(activity).download(controller.getIssue("issue-1"), "issue-1-content");
        KioskTestSupport.waitFor(() -> lastNotification() != null && !source("issue-1", "issue-1-content").isDownloadStarted());
        // startsWith allows more text after the failure string in the notification.
        assertTrue(lastNotification().extras.getString(Notification.EXTRA_TEXT).startsWith(activity.getString(R.string.afdptek_notif_failed_txt)));
        assertFalse(source("issue-1", "issue-1-content").isReadable());
        // A failed download leaves no hash stored for the issue.
        assertNull(SettingsManager.getIssueHash(activity, "issue-1"));
    }
}
