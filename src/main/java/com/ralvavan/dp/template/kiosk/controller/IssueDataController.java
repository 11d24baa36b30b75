package com.ralvavan.dp.template.kiosk.controller;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The kiosk screens' access to the issues: the store and library lists and the actions on an
 * issue, over the IssueController engine.
 */
public class IssueDataController {

    private static IssueDataController instance;

    private final IssueController issueController;
    private KioskDialogListener kioskDialogListener;
    private boolean initialized;

    private IssueDataController(Context context) {
        issueController = IssueController.getInstance(context);
    }

    public static synchronized IssueDataController getInstance(Context context) {
        if (instance == null) {
            instance = new IssueDataController(context);
        }
        return instance;
    }

    /**
     * Sets the listener and, the first time, reads the catalogue from the server.
     *
     * @param container not used
     */
    public void initialize(Activity activity, ViewGroup container, IssueController.IssueControllerListener listener) {
        setIssuesControllerListener(listener);
        if (!initialized) {
            initialized = true;
            issueController.refresh();
        }
    }

    public void setIssuesControllerListener(IssueController.IssueControllerListener listener) {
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
        return issueController.getIssues();
    }

    /**
     * @return the issues acquired, or with a package on the device
     */
    public List<IssueKiosk> getLibraryIssues() {
        List<IssueKiosk> library = new ArrayList<IssueKiosk>();
        for (IssueKiosk issue : issueController.getIssues()) {
            boolean downloaded = false;
            for (SourceKiosk source : issue.getSourcesKiosk()) {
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
        if (initialized) issueController.refresh();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Keeps the list and the issues' state on disk.
     */
    public void onStop() {
        issueController.save();
    }

    public void read(Activity activity, IssueKiosk issue, String sourceId, ReaderLocation location) {
    }

    public void download(IssueKiosk issue, String sourceId) {
    }

    public void cancelDownload(IssueKiosk issue, String sourceId) {
    }

    public void buy(Activity activity, IssueKiosk issue) {
    }

    public void deleteZaves(IssueKiosk issue) {
    }
}
