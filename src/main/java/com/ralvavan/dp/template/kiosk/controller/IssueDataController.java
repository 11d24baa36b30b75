package com.ralvavan.dp.template.kiosk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.template.kiosk.support.DownloadTaskInfoFactory;
import com.ralvavan.dp.template.kiosk.support.KioskStats;

import com.ralvavan.utils.DialogUtils;
import com.moosepeterson.wrpdbtj.R;

import billing.InAppStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The kiosk screens' access to the issues: the store and library lists and the actions on an
 * issue, over the IssueController engine.
 */
public class IssueDataController {

    /**
     * One per process, built from the first context passed in.
     */
    private static IssueDataController instance;

    private final IssueController issueController;
    private KioskDialogListener kioskDialogListener;

    private final Context context;
    private IssueController.IssueControllerListener listener;

    private IssueDataController(Context context) {
        // Keeps the application context, so the singleton holds no activity alive.
        this.context = context.getApplicationContext();
        issueController = IssueController.getInstance(context);
        // Set once at creation, before any download can start here.
        issueController.setTaskInfoPushFactory(new DownloadTaskInfoFactory());
    }

    /**
     * Synchronized so that two threads never build two instances.
     */
    public static synchronized IssueDataController getInstance(Context context) {
        if (instance == null) {
            instance = new IssueDataController(context);
        }
        return instance;
    }

    /**
     * Sets the listener; the catalogue is read from the server when the screen starts.
     *
     * @param container not used
     */
    public void initialize(Activity activity, ViewGroup container, IssueController.IssueControllerListener listener) {
        setIssuesControllerListener(listener);
    }

    public void setIssuesControllerListener(IssueController.IssueControllerListener listener) {
        this.listener = listener;
        // Kept here too for the lock and error calls, and handed to the engine.
        issueController.setListener(listener);
    }

    public void setKioskDialogListener(KioskDialogListener listener) {
        this.kioskDialogListener = listener;
    }

    /**
     * @return every issue, empty until the list is read
     */
    public List<IssueKiosk> getIssueKioskList() {
        return issueController.getIssues();
    }

    /**
     * @return the catalogue
     */
    public List<IssueKiosk> getStoreIssues() {
        // The same list as getIssueKioskList, since the catalogue is every issue.
        return issueController.getIssues();
    }

    /**
     * @return the issues acquired, or with a package on the device
     */
    public List<IssueKiosk> getLibraryIssues() {
        // Builds a new list on each call. Example: an issue not acquired, with one of two sources
        // downloaded, is kept.
        List<IssueKiosk> library = new ArrayList<IssueKiosk>();
        for (IssueKiosk issue : issueController.getIssues()) {
            boolean downloaded = false;
            for (SourceKiosk source : issue.getSourcesKiosk()) {
                // Once any source counts, the |= keeps the result true.
                downloaded |= source.isDownloaded() || source.isReadable();
            }
            if (issue.isAcquired() || downloaded) library.add(issue);
        }
        return library;
    }

    public boolean isDataReady() {
        return issueController.isDataReady();
    }

    /**
     * Reads the catalogue again, so the lists follow the server.
     */
    public void onStart() {
        refresh();
    }

    /**
     * Reads the catalogue from the server; the listener is told.
     */
    public void refresh() {
        issueController.refresh();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Keeps the list and the issues' state on disk.
     */
    public void onStop() {
        // Saved on each stop, so the state outlasts the process.
        issueController.save();
    }

    /**
     * Opens the source's document in the reader that fits it, with the package hash and the issue
     * id for the reader's integrity check. A source folder without a document ends in the reader
     * factory's error message.
     */
    public void read(final Activity activity, IssueKiosk issue, String sourceId, ReaderLocation location) {
        String path = issueController.getDocumentPath(issue.getId(), sourceId);
        // With no document path known, the source folder is passed; the reader factory finds the
        // document there or reports the error.
        if (path == null) path = KioskConstants.getSourceFolder(activity, issue.getId(), sourceId).getAbsolutePath();
        IReaderFactory factory = new ReaderFactory(activity, path);
        // The hash and id go to the reader for its integrity check.
        factory.putExtraIntegrityInfo(SettingsManager.getIssueHash(activity, issue.getId()), issue.getId());
        if (location != null) factory.putExtraLocation(location);
        factory.start(new IReaderFactory.EventsListener<Intent>() {
            @Override
            public void onDocTypeDetermined(final Intent intent) {
                // Posted to the UI thread, where the activity is started and the toast shown.
                issueController.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(intent);
                    }
                });
            }

            @Override
            public void onDocTypeDeterminationException(final Exception e) {
                Log.e("IssueDataController", "document not opened", e);
                issueController.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    public void download(IssueKiosk issue, String sourceId) {
        issueController.download(issue.getId(), sourceId);
    }

    public void cancelDownload(IssueKiosk issue, String sourceId) {
        issueController.cancelDownload(issue.getId(), sourceId);
    }

    /**
     * Buys the issue through the in-app store, or, for a free issue (no SKU), obtains it from the
     * kiosk server. The user interface is locked meanwhile.
     */
    public void buy(final Activity activity, final IssueKiosk issue) {
        // Does nothing while a purchase is under way or once the issue is acquired, so a double
        // tap starts only one purchase.
        if (issue.isBuying() || issue.isAcquired()) return;
        // Marked as buying and locked before any work starts; endPurchase clears both on every
        // outcome.
        issue.setBuying(true);
        lock(true);
        // An issue with no SKU is free. The request to the kiosk server runs in the background.
        if (TextUtils.isEmpty(issue.getSku())) {
            issueController.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        KioskKitController.getInstance(context).requestObtainIssue(issue.getId());
                        // Reached only when the request did not throw.
                        endPurchase(activity, issue, true, null);
                    } catch (ConnectionError error) {
                        endPurchase(activity, issue, false, error);
                    }
                }
            });
        } else {
            InAppStore.purchase(activity, issue.getSku(), new InAppStore.PurchaseListener() {
                @Override
                public void onPurchaseFinished(String sku, boolean paid) {
                    // An unpaid purchase ends as not acquired, with no error, so it shows no retry
                    // dialog.
                    endPurchase(activity, issue, paid, null);
                }
            });
        }
    }

    /**
     * Ends a purchase; a free issue the server did not give is offered again through the dialog
     * listener.
     */
    private void endPurchase(final Activity activity, final IssueKiosk issue, final boolean acquired, final ConnectionError error) {
        // All of this runs on the UI thread, whichever thread the purchase ended on.
        issueController.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String login = KioskKitController.getInstance(context).getLinkedLogin();
                // Buying is cleared and the screen unlocked first, so a retry from the dialog can
                // start a new purchase.
                issue.setBuying(false);
                lock(false);
                if (acquired) {
                    KioskStats.getInstance(context).validateIssueBuyOrder(context, issue, login);
                } else {
                    KioskStats.getInstance(context).cancelIssueBuyOrder(context, issue, login);
                    // Only the free path brings an error. An unpaid store purchase is only counted
                    // as cancelled.
                    if (error != null && listener != null) listener.onIssuesErrorOccurred(error);
                    if (error != null && kioskDialogListener != null) {
                        kioskDialogListener.showInfoDialog(android.R.drawable.ic_dialog_alert, issue.getName(),
                                context.getString(R.string.kiosk_obtain_failed, error.getMessage()), new DialogUtils.SimpleQuestionListener() {
                                    @Override
                                    public void dialogResponse(boolean yes, Object data) {
                                        // Yes runs the whole purchase again.
                                        if (yes) buy(activity, issue);
                                    }

                                    @Override
                                    public void dialogCancelled(Object data) {
                                    }
                                });
                    }
                }
                // Recorded last, for success and failure alike.
                issueController.setAcquired(issue.getId(), acquired);
            }
        });
    }

    private void lock(boolean lock) {
        // Without a listener the lock request is dropped.
        if (listener != null) listener.onLockUserInterface(lock);
    }

    public void deleteZaves(IssueKiosk issue) {
        issueController.deleteZaves(issue.getId());
    }
}
