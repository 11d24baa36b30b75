package com.ralvavan.dp.kioskwidgets.issues;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The kiosk engine: the issue list from the kiosk server, merged with the local state of each
 * issue and kept on disk, so that the list shows offline.
 */
public class IssueController {

    /**
     * Told, on the UI thread, of the issue list and of the controller's needs.
     */
    public interface IssueControllerListener {
        void onIssuesUpdated(List<IssueKiosk> issues);

        void onIssuesErrorOccurred(ConnectionError error);

        void onLockUserInterface(boolean lock);
    }

    private static final String TAG = "IssueController";
    private static final String ISSUES_FILE = "kiosk_issues.ser";
    private static IssueController instance;

    protected final Context context;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final ExecutorService worker = Executors.newSingleThreadExecutor();
    protected final List<IssueKiosk> issues = new ArrayList<IssueKiosk>();
    protected IssueControllerListener listener;
    private boolean dataReady;

    protected IssueController(Context context) {
        this.context = context.getApplicationContext();
        restore();
    }

    public static synchronized IssueController getInstance(Context context) {
        if (instance == null) {
            instance = new IssueController(context);
        }
        return instance;
    }

    /**
     * @return the source of that type to use: the highest version, or null when the issue has none
     */
    public static SourceKiosk getBestSource(Context context, IssueKiosk issue, SourceInfo.SourceType type) {
        SourceKiosk best = null;
        if (issue == null) return null;
        for (SourceKiosk source : issue.getSourcesKiosk()) {
            if (source.getType() == type && (best == null || source.getVersion() > best.getVersion())) {
                best = source;
            }
        }
        return best;
    }

    public void setListener(IssueControllerListener listener) {
        this.listener = listener;
    }

    /**
     * @return a copy of the issue list
     */
    public synchronized List<IssueKiosk> getIssues() {
        return new ArrayList<IssueKiosk>(issues);
    }

    /**
     * @return the issue with that id, or null
     */
    public synchronized IssueKiosk getIssue(String issueId) {
        for (IssueKiosk issue : issues) {
            if (issue.getId().equals(issueId)) return issue;
        }
        return null;
    }

    /**
     * @return true once the list has been read from disk or from the server
     */
    public synchronized boolean isDataReady() {
        return dataReady;
    }

    /**
     * Reads the catalogue from the server in the background, then tells the listener.
     */
    public void refresh() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    merge(KioskKitController.getInstance(context).fetchIssues());
                    save();
                    notifyUpdated();
                } catch (final ConnectionError error) {
                    Log.w(TAG, "catalogue not read: " + error.getMessage());
                    synchronized (IssueController.this) {
                        dataReady = true;
                    }
                    notifyUpdated();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onIssuesErrorOccurred(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes the server's list; an issue already known keeps the local state of its sources.
     */
    private synchronized void merge(List<Issue> fetched) {
        List<IssueKiosk> merged = new ArrayList<IssueKiosk>();
        for (Issue issue : fetched) {
            IssueKiosk kiosk = new IssueKiosk(issue);
            IssueKiosk known = getIssue(issue.getId());
            if (known != null) {
                List<SourceKiosk> sources = kiosk.getSourcesKiosk();
                for (int i = 0; i < sources.size(); i++) {
                    SourceKiosk local = known.getSourceKiosk(sources.get(i).getId());
                    if (local != null) kiosk.getSources().set(i, local);
                }
                kiosk.setBuying(known.isBuying());
            }
            merged.add(kiosk);
        }
        issues.clear();
        issues.addAll(merged);
        dataReady = true;
    }

    /**
     * Tells the listener, on the UI thread, that the list or an issue's state changed.
     */
    protected void notifyUpdated() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onIssuesUpdated(getIssues());
            }
        });
    }

    /**
     * Writes the list and its local state to disk.
     */
    public synchronized void save() {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), ISSUES_FILE)));
            try {
                out.writeObject(new ArrayList<IssueKiosk>(issues));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "issues not saved", e);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void restore() {
        File file = new File(context.getFilesDir(), ISSUES_FILE);
        if (!file.exists()) return;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                issues.addAll((List<IssueKiosk>) in.readObject());
                dataReady = !issues.isEmpty();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saved issues not read", e);
        }
    }
}
