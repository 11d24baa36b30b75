package com.ralvavan.dp.kioskwidgets.issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.moosepeterson.wrpdbtj.KioskTestSupport;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.template.kiosk.controller.IssueDataController;

import kioskserver.KioskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IssueControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private KioskServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a new process, with nothing cached from the previous test.
        KioskTestSupport.newProcess();
        server = KioskTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private IssueController loaded() throws Exception {
        final IssueController controller = IssueController.getInstance(context);
        controller.refresh();
        // The refresh loads in the background. The controller is ready only when it holds the
        // whole catalogue.
        KioskTestSupport.waitFor(() -> controller.getIssues().size() == KioskTestSupport.catalogueSize());
        return controller;
    }

    @Test
    public void theBestSourceIsTheHighestVersionOfItsType() throws Exception {
        IssueKiosk issue = loaded().getIssue("issue-2");
        assertEquals("issue-2-preview", IssueController.getBestSource(context, issue, SourceInfo.SourceType.PREVIEW).getId());
        assertEquals("issue-2-content", IssueController.getBestSource(context, issue, SourceInfo.SourceType.CONTENT).getId());
        // issue-1 has no preview source, and a null issue gives null rather than an exception.
        assertNull(IssueController.getBestSource(context, loaded().getIssue("issue-1"), SourceInfo.SourceType.PREVIEW));
        assertNull(IssueController.getBestSource(context, null, SourceInfo.SourceType.CONTENT));
    }

    @Test
    public void localStateSurvivesARefreshAndARestartAndPutsTheIssueInTheLibrary() throws Exception {
        IssueController controller = loaded();
        SourceKiosk source = controller.getIssue("issue-1").getSourceKiosk("issue-1-content");
        source.setDownloaded(true);
        source.setReadable(true);
        source.setGlobalDownloadProgress(100);

        controller.refresh();
        // the refresh, and the save it ends with, are over before this save and the restart
        java.util.concurrent.atomic.AtomicBoolean refreshed = new java.util.concurrent.atomic.AtomicBoolean();
        controller.runInBackground(() -> refreshed.set(true));
        KioskTestSupport.waitFor(refreshed::get);
        controller.save();
        KioskTestSupport.newProcess();
        // With the server stopped, the restored state can only come from the save, not from a new
        // fetch.
        server.stop();

        IssueController restarted = IssueController.getInstance(context);
        // The restarted controller is ready at once, from the saved state alone.
        assertTrue(restarted.isDataReady());
        SourceKiosk restored = restarted.getIssue("issue-1").getSourceKiosk("issue-1-content");
        assertTrue(restored.isDownloaded() && restored.isReadable());
        assertEquals(100, restored.getGlobalDownloadProgress());
        // issue-3 was not changed. This checks that its multi-part structure survives the save as
        // well.
        SourceKiosk multiPart = restarted.getIssue("issue-3").getSourceKiosk("issue-3-content");
        assertEquals(SourceInfo.SourceKind.MULTI_PART, multiPart.getKind());
        assertEquals(2, multiPart.getParts().getZaveParts().size());

        // issue-1 is the only issue marked downloaded and readable, and it is the only one in the
        // library.
        assertEquals(1, IssueDataController.getInstance(context).getLibraryIssues().size());
        assertEquals("issue-1", IssueDataController.getInstance(context).getLibraryIssues().get(0).getId());
    }
}
