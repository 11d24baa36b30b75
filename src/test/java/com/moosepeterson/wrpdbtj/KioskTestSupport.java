package com.moosepeterson.wrpdbtj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.services.rendering.PdfRendererService;
import com.ralvavan.dp.reader.services.rendering.RendererConnector;
import com.ralvavan.dp.template.kiosk.activities.LauncherActivity;
import com.ralvavan.dp.template.kiosk.controller.IssueDataController;
import com.ralvavan.dp.template.kiosk.widget.actionbar.KioskActionTab;

import com.sun.net.httpserver.HttpExchange;

import kioskserver.KioskServer;

import org.robolectric.Robolectric;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helpers: the kiosk server stand-in on the port the app's setting names, waiting for the
 * app's background work, and reading what the screen shows.
 */
public final class KioskTestSupport {

    /**
     * Must equal the port the app's server setting names, or the app reaches no server.
     */
    public static final int PORT = 8765;

    private KioskTestSupport() {
    }

    /** Starts the stand-in server on a copy-free view of the sample data. */
    public static KioskServer startServer() throws Exception {
        // The path is relative, so tests must run from the project root.
        return new KioskServer(new File("stubs/kioskserver/data"), PORT);
    }

    /**
     * Starts the stand-in server, which sends the first half of the package whose path ends with
     * heldPath and holds the rest until release is counted down (at most 20 s).
     */
    public static KioskServer startServer(String heldPath, CountDownLatch release) throws Exception {
        return new KioskServer(new File("stubs/kioskserver/data"), PORT) {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Matches on the path's end, so the held package is found whatever prefix the
                // request carries.
                if (exchange.getRequestURI().getPath().endsWith(heldPath)) {
                    // Swaps only the response stream (null keeps the request's) before
                    // super.handle, so the whole response passes through the filter.
                    exchange.setStreams(null, new FilterOutputStream(exchange.getResponseBody()) {
                        @Override
                        public void write(byte[] bytes, int offset, int length) throws IOException {
                            // Every write call is split: a write of 8192 bytes sends 4096 now and
                            // 4096 after release; with 7 bytes, 3 then 4.
                            out.write(bytes, offset, length / 2);
                            // Flushes so the client really receives the first half while the rest
                            // is held.
                            out.flush();
                            try {
                                // The await result is not checked, so after 20 s the rest is sent
                                // anyway. Once release is at zero, later writes pass at once.
                                release.await(20, TimeUnit.SECONDS);
                            } catch (InterruptedException e) {
                                // Reported as IOException, the only checked exception write may
                                // throw.
                                throw new IOException(e);
                            }
                            out.write(bytes, offset + length / 2, length - length / 2);
                        }
                    });
                }
                super.handle(exchange);
            }
        };
    }

    /**
     * Starts as a fresh process on a device with mounted storage would: the app's singletons are
     * forgotten.
     */
    public static void newProcess() throws Exception {
        // Reports external storage as mounted, as a device with storage would.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] classes = {
                "com.ralvavan.dp.kioskwidgets.issues.IssueController",
                "com.ralvavan.dp.template.kiosk.controller.IssueDataController",
                "com.ralvavan.dp.template.kiosk.controller.IssueSelectionStore",
                "com.ralvavan.dp.kioskkit.KioskKitController",
                "com.ralvavan.dp.kioskkit.KioskKitProductController",
                "com.ralvavan.dp.kioskwidgets.utils.CoverManager",
                "com.ralvavan.dp.template.kiosk.support.KioskStats",
                "com.ralvavan.stats.StatsController",
                "com.ralvavan.dp.reader.BookmarkController",
                "com.ralvavan.dp.bookmarks.BookmarkManager",
                "com.ralvavan.dp.reader.layoutelements.pdf.store.AnnotationStoreProvider",
        };
        // Each listed class must declare a static field named instance; a missing one throws and
        // stops the test. Setting it to null leaves no earlier test's singleton reachable through
        // it.
        for (String name : classes) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field connectors = RendererConnector.class.getDeclaredField("instances");
        connectors.setAccessible(true);
        // Replaces the static map of connectors with an empty one, so no connector of an earlier
        // test is reused.
        connectors.set(null, new java.util.HashMap<Class<?>, RendererConnector>());
        // Binds after the reset so the fresh connectors reach the newly created service.
        bindServices();
    }

    /**
     * Host setting: Robolectric binds no service by itself, so the app's bound service (the PDF
     * rendering service of the manifest) is created here and its binder handed to bindService.
     */
    public static void bindServices() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(application, PdfRendererService.class);
        PdfRendererService service = Robolectric.buildService(PdfRendererService.class, intent).create().get();
        // From here on, bindService for that component hands out this service's binder.
        shadowOf(application).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
    }

    /** @return the count of issues in the sample catalogue */
    public static int catalogueSize() throws Exception {
        // This is the same catalogue file the server serves, so the count matches what the app
        // loads.
        String catalogue = new String(java.nio.file.Files.readAllBytes(new File("stubs/kioskserver/data/catalogue.json").toPath()), "UTF-8");
        return new org.json.JSONObject(catalogue).getJSONArray("issues").length();
    }

    /** An issue read as its user reads it: the server stand-in that serves it, and the kiosk's read intent. */
    public static final class Reading {
        public final KioskServer server;
        public final Intent intent;

        private Reading(KioskServer server, Intent intent) {
            this.server = server;
            this.intent = intent;
        }

        /** Opens the magazine reader of the intent; it shows its document when this returns. */
        public ActivityController<ReaderActivity> open() throws Exception {
            ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
            waitFor(() -> controller.get().getReaderView() != null);
            return controller;
        }
    }

    /**
     * Starts the app as a new process with the server stand-in, then gets the issue as its user
     * does (Get for a free one, the code of vouchers.json that grants a priced one), downloads the
     * source and reads it, from the launcher.
     */
    public static Reading read(String issueId, String sourceId) throws Exception {
        newProcess();
        KioskServer server = startServer();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        IssueController controller = IssueController.getInstance(launcher);
        int issues = catalogueSize();
        // Waits until every catalogue issue is listed, so getIssue(issueId) below finds it.
        waitFor(() -> controller.getIssues().size() == issues);
        // An empty sku marks a free issue, obtained with Get; a priced one needs a voucher code.
        if (controller.getIssue(issueId).getSku().isEmpty()) {
            IssueDataController.getInstance(launcher).buy(launcher, controller.getIssue(issueId));
            waitFor(() -> controller.getIssue(issueId).isAcquired());
        } else {
            JSONObject vouchers = new JSONObject(new String(Files.readAllBytes(new File("stubs/kioskserver/data/vouchers.json").toPath()), "UTF-8"));
            // Every code that grants issueId is redeemed, each through its own dialog.
            for (java.util.Iterator<String> codes = vouchers.keys(); codes.hasNext(); ) {
                String code = codes.next();
                if (issueId.equals(vouchers.getString(code))) redeem(launcher, code, issueId);
            }
        }
        IssueDataController.getInstance(launcher).download(controller.getIssue(issueId), sourceId);
        waitFor(() -> controller.getIssue(issueId).getSourceKiosk(sourceId).isDownloaded());
        IssueDataController.getInstance(launcher).read(launcher, controller.getIssue(issueId), sourceId, null);
        // The reader's intent is recorded rather than started; it is taken for Reading.open.
        waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return new Reading(server, shadowOf(launcher).getNextStartedActivity());
    }

    /** @return the redeem dialog, opened by the launcher's redeem tab */
    public static Dialog openRedeemDialog(LauncherActivity launcher) throws Exception {
        ViewGroup tabs = (ViewGroup) launcher.findViewById(R.id.launcher_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Clicks every tab of type REDEEM. Every child of the tab bar is cast to
            // KioskActionTab.
            if ("REDEEM".equals(((KioskActionTab) tabs.getChildAt(i)).getItem().getType())) tabs.getChildAt(i).performClick();
        }
        // getLatestDialog is null until some dialog has been shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Obtains the issue a code grants as its user does: the launcher's redeem dialog, with the code. */
    public static void redeem(LauncherActivity launcher, String code, String issueId) throws Exception {
        Dialog dialog = openRedeemDialog(launcher);
        ((EditText) dialog.findViewById(R.id.redeemCodeEditText)).setText(code);
        dialog.findViewById(R.id.redeemValidateTextView).performClick();
        waitFor(() -> IssueController.getInstance(launcher).getIssue(issueId).isAcquired());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms: 10 s of main-looper time, with about as much real time slept
        // between rounds.
        for (int i = 0; i < 200; i++) {
            // Advances the looper clock 50 ms, running the messages that fall due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            // The real sleep lets threads outside the looper, such as downloads and the server,
            // make progress.
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /** @return the first view of that type in the tree under root, or null */
    public static <T extends View> T find(View root, Class<T> type) {
        // Depth-first: root itself first, then children in order, so the first match in tree order
        // wins.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** @return the texts of the visible TextViews under root, in tree order */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped with its whole subtree, so a hidden group hides its
        // children's texts.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
