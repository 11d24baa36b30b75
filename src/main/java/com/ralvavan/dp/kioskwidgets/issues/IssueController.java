/*
 * Keeps the kiosk's issue list. It reads the catalogue from the server on a background thread,
 * merges it with the download state already held for each source, and writes the list to disk so
 * it can be restored at the next start. Downloads run one at a time on a thread of their own: each
 * part of a source's package is fetched into the cache folder and extracted into the source's
 * folder, and the source's flags and progress are updated along the way. Every change is announced
 * on the UI thread through notifyUpdated, which hands out a copy of the list. The list is touched
 * only in synchronized methods, while the download thread changes the source objects in place.
 */
package com.ralvavan.dp.kioskwidgets.issues;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralvavan.download.ConnectionLostException;
import com.ralvavan.download.NoActiveConnectionException;
import com.ralvavan.download.NoConnectionException;
import com.ralvavan.download.NotEnoughSpaceException;
import com.ralvavan.download.UnzipException;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.Internet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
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
        /**
         * Receives a copy of the list, so the receiver may keep or change that list without
         * affecting the controller's own.
         */
        void onIssuesUpdated(List<IssueKiosk> issues);

        /**
         * On a failed catalogue read this call comes right after an onIssuesUpdated carrying the
         * list already held.
         */
        void onIssuesErrorOccurred(ConnectionError error);

        void onLockUserInterface(boolean lock);
    }

    private static final String TAG = "IssueController";
    /**
     * Name of the file in the app's files folder that save writes and restore reads.
     */
    private static final String ISSUES_FILE = "kiosk_issues.ser";
    private static IssueController instance;

    protected final Context context;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Catalogue reads and runInBackground tasks share this single thread, so they run one at a
     * time in the order they were submitted.
     */
    protected final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Downloads and deletions use a separate single thread, so a long download never delays a
     * catalogue refresh, and downloads run one after another.
     */
    protected final ExecutorService downloader = Executors.newSingleThreadExecutor();
    protected final List<IssueKiosk> issues = new ArrayList<IssueKiosk>();
    protected IssueControllerListener listener;
    private TaskInfoPushFactory taskInfoPushFactory;
    /**
     * Stays false until restore reads a non-empty list, merge takes a server list, or a refresh
     * fails.
     */
    private boolean dataReady;

    protected IssueController(Context context) {
        // The application context is kept, so the singleton does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
        // Reads the saved list on the calling thread, so the first getInstance call does disk
        // work.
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
            // The strict greater-than keeps the first source found among equal versions: for
            // versions 1, 3, 3 of that type, the first version-3 source is returned. With no
            // source of that type the result is null.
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
     * Sets what makes the download notifications; without one, downloads show none.
     */
    public void setTaskInfoPushFactory(TaskInfoPushFactory factory) {
        this.taskInfoPushFactory = factory;
    }

    /**
     * @return a copy of the issue list
     */
    public synchronized List<IssueKiosk> getIssues() {
        // The copy lets callers iterate while merge replaces the contents; the IssueKiosk objects
        // in it are the same ones the controller changes.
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
                    // Merge, save and notify run in this order so that both the file and the
                    // listener see the merged list; a ConnectionError from the fetch skips all
                    // three.
                    merge(KioskKitController.getInstance(context).fetchIssues());
                    save();
                    notifyUpdated();
                } catch (final ConnectionError error) {
                    Log.w(TAG, "catalogue not read: " + error.getMessage());
                    // The list is marked ready even on failure, so the screen stops waiting and
                    // shows the list restored from disk, which may be empty.
                    synchronized (IssueController.this) {
                        dataReady = true;
                    }
                    notifyUpdated();
                    // This is posted after notifyUpdated's post, so on the UI thread the listener
                    // gets the current list before the error.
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
        // The new list is built apart and swapped in at the end, so getIssue below still searches
        // the previous list. Issues missing from the server's list are dropped along with their
        // local state.
        List<IssueKiosk> merged = new ArrayList<IssueKiosk>();
        for (Issue issue : fetched) {
            IssueKiosk kiosk = new IssueKiosk(issue);
            IssueKiosk known = getIssue(issue.getId());
            if (known != null) {
                List<SourceKiosk> sources = kiosk.getSourcesKiosk();
                for (int i = 0; i < sources.size(); i++) {
                    // A fetched source with the id of a known one is replaced by the known object,
                    // which keeps its download flags and progress. For a known issue with sources
                    // a and b, a fetch listing b and c keeps b's local state, and c starts from
                    // its fetched state.
                    SourceKiosk local = known.getSourceKiosk(sources.get(i).getId());
                    if (local != null) kiosk.getSources().set(i, local);
                }
                // Whether the issue is being bought is also local state, so it is carried over.
                kiosk.setBuying(known.isBuying());
            }
            merged.add(kiosk);
        }
        issues.clear();
        issues.addAll(merged);
        dataReady = true;
    }

    /**
     * Tells the listener, and the listeners registered for IssueControllerListener (a reader
     * following the download of what it reads), on the UI thread, that the list or an issue's
     * state changed.
     */
    protected void notifyUpdated() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The copy is taken when the post runs, so it holds the latest list even when
                // several posts were queued.
                final List<IssueKiosk> updated = getIssues();
                if (listener != null) listener.onIssuesUpdated(updated);
                // The same copy also goes, through the dispatch manager, to every registered
                // IssueControllerListener.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<IssueControllerListener>(IssueControllerListener.class) {
                    @Override
                    public void dispatch(Object other) {
                        ((IssueControllerListener) other).onIssuesUpdated(updated);
                    }
                });
            }
        });
    }

    /**
     * The download was cancelled by the user.
     */
    private static class CancelledException extends IOException {
    }

    /**
     * Downloads the source's package (each part in turn) in the background and extracts it into
     * the source's folder. The source shows its progress; a multi-part source is readable once
     * its first part is extracted. The package hash is kept for the reader's integrity check.
     */
    public void download(final String issueId, final String sourceId) {
        final IssueKiosk issue = getIssue(issueId);
        final SourceKiosk source = issue == null ? null : issue.getSourceKiosk(sourceId);
        // A source that has already started or is downloading is left alone, so a double tap
        // queues no second download.
        if (source == null || source.isDownloadStarted() || source.isDownloading()) return;
        // Flags and progress are reset on the calling thread before the download is queued, so the
        // UI shows the source as started at once, even while it waits behind another download.
        source.setDownloadStarted(true);
        source.setDownloadCancelling(false);
        source.setGlobalDownloadProgress(0);
        source.setFirstPartDownloadProgress(0);
        notifyUpdated();
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                runDownload(issue, source);
            }
        });
    }

    private void runDownload(IssueKiosk issue, SourceKiosk source) {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id depends only on the issue and source ids, so a source's progress, success and
        // error notifications replace one another.
        int notificationId = (issue.getId() + source.getId()).hashCode();
        // With no factory set, taskInfo is null and every notification step below is skipped.
        TaskInfo taskInfo = taskInfoPushFactory == null ? null : taskInfoPushFactory.getTaskInfo(issue, context);
        File folder = KioskConstants.getSourceFolder(context, issue.getId(), source.getId());
        File zip = null;
        try {
            // Without a network connection the download fails before any file is touched.
            if (!Internet.checkInternetConnection(context)) throw new NoConnectionException(context);
            source.setDownloading(true);
            if (taskInfo != null) notifications.notify(notificationId, taskInfo.buildProgressNotification(context, 0));
            notifyUpdated();
            // Clears whatever an earlier download left, so extraction starts in an empty folder.
            deleteRecursively(folder);
            folder.mkdirs();
            // A multi-part source downloads each part address in order; any other source downloads
            // its single address as one part.
            List<String> urls = source.getParts() != null ? source.getParts().getZaveParts() : Collections.singletonList(source.getUrl());
            for (int part = 0; part < urls.size(); part++) {
                // Each part goes to its own file in the cache folder, named from the source id and
                // the part index, and is deleted right after extraction.
                zip = new File(context.getCacheDir(), source.getId() + "_" + part + ".zip");
                fetch(urls.get(part), zip, source, part, urls.size(), taskInfo, notifications, notificationId);
                source.setExtracting(true);
                notifyUpdated();
                unzip(zip, folder);
                zip.delete();
                source.setExtracting(false);
                // Once the first part is extracted, the source becomes readable and its first-part
                // hash is stored, while later parts go on downloading.
                if (part == 0) {
                    source.setFirstPartDownloadProgress(100);
                    if (source.getFirstPartHash() != null) SettingsManager.addIssueHash(context, issue.getId(), source.getFirstPartHash());
                    source.setReadable(true);
                }
                notifyUpdated();
            }
            // Reached only when every part was fetched and extracted; the full package hash is
            // stored before the source is marked downloaded.
            source.setGlobalDownloadProgress(100);
            source.setDownloading(false);
            source.setDownloadStarted(false);
            if (source.getHash() != null) SettingsManager.addIssueHash(context, issue.getId(), source.getHash());
            source.setDownloaded(true);
            if (taskInfo != null) notifications.notify(notificationId, taskInfo.buildSuccessNotification(context));
        } catch (IOException e) {
            Log.w(TAG, "download of " + source.getId() + " ended: " + e);
            // Any failure or cancellation removes the folder and the current part file and resets
            // every flag, so a partly extracted source does not stay marked readable.
            deleteRecursively(folder);
            if (zip != null) zip.delete();
            boolean cancelled = e instanceof CancelledException;
            resetSource(source);
            if (taskInfo != null) {
                // A cancellation gets the cancel notification; any other error gets the error
                // notification with the exception's message.
                notifications.notify(notificationId, cancelled ? taskInfo.buildCancelNotification(context)
                        : taskInfo.buildExceptionNotification(context, e.getMessage()));
            }
        }
        // The list is saved and announced after success and after failure alike.
        save();
        notifyUpdated();
    }

    private void fetch(String url, File file, SourceKiosk source, int part, int parts, TaskInfo taskInfo,
                       NotificationManager notifications, int notificationId) throws IOException {
        HttpURLConnection connection;
        InputStream in;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            // A non-200 answer is thrown here and, like any other connection failure in this
            // block, is reported as NoActiveConnectionException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode());
            in = connection.getInputStream();
        } catch (IOException e) {
            throw new NoActiveConnectionException(context);
        }
        // getContentLength gives -1 when the server sends no length; that passes the space check
        // and keeps the progress fraction at 0.
        long length = connection.getContentLength();
        if (length > context.getCacheDir().getUsableSpace() || length > file.getParentFile().getUsableSpace()) {
            in.close();
            throw new NotEnoughSpaceException(context);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastProgress = -1;
            for (int n; (n = in.read(buffer)) > 0; ) {
                // Cancellation is checked on every buffer read, so cancelDownload takes effect
                // within one buffer of data.
                if (source.isDownloadCancelling()) throw new CancelledException();
                out.write(buffer, 0, n);
                done += n;
                float fraction = length > 0 ? done / (float) length : 0f;
                // Each part gets an equal share of 0 to 100, whatever its size: halfway through
                // part 1 of 3 gives (1 + 0.5) * 100 / 3 = 50.
                int progress = (int) ((part + fraction) * 100 / parts);
                // Listeners and the notification are updated only when the whole percentage
                // changes, not on every buffer.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    source.setGlobalDownloadProgress(progress);
                    // First-part progress follows part 0 alone, so halfway through that part it
                    // reads 50.
                    if (part == 0) source.setFirstPartDownloadProgress((int) (fraction * 100));
                    if (taskInfo != null) notifications.notify(notificationId, taskInfo.buildProgressNotification(context, progress));
                    notifyUpdated();
                }
            }
        } catch (CancelledException e) {
            // Rethrown as it is, so the catch below does not turn a cancellation into
            // ConnectionLostException.
            throw e;
        } catch (IOException e) {
            throw new ConnectionLostException(context);
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
        // Checked again after the loop, for a cancel that arrives after the last buffer was read.
        if (source.isDownloadCancelling()) throw new CancelledException();
    }

    private void unzip(File zip, File folder) throws UnzipException {
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                byte[] buffer = new byte[8192];
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    File target = new File(folder, entry.getName());
                    // An entry whose path resolves outside the target folder stops the extraction
                    // with an error.
                    if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) throw new IOException("bad entry " + entry.getName());
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // Reads until the end of the current entry; the outer loop then moves to
                        // the next one.
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    } finally {
                        out.close();
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Every read or write failure during extraction is reported as UnzipException.
            throw new UnzipException(context);
        }
    }

    /**
     * Puts a source back in its not-downloaded state; it is used after a failed download and after
     * a deletion.
     */
    private static void resetSource(SourceKiosk source) {
        source.setDownloadStarted(false);
        source.setDownloading(false);
        source.setExtracting(false);
        source.setDownloadCancelling(false);
        source.setDeleting(false);
        source.setReadable(false);
        source.setDownloaded(false);
        source.setGlobalDownloadProgress(0);
        source.setFirstPartDownloadProgress(0);
    }

    /**
     * Children are deleted first because a folder must be empty to be deleted; a plain file, or a
     * path that does not exist, just gets one delete call.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }

    /**
     * Stops the source's download; its files are removed.
     */
    public void cancelDownload(String issueId, String sourceId) {
        IssueKiosk issue = getIssue(issueId);
        SourceKiosk source = issue == null ? null : issue.getSourceKiosk(sourceId);
        // Only the cancelling flag is set here; the download thread sees it at its next buffer and
        // does the cleanup.
        if (source != null && (source.isDownloading() || source.isDownloadStarted())) {
            source.setDownloadCancelling(true);
            notifyUpdated();
        }
    }

    /**
     * Removes the extracted packages of every source of the issue.
     */
    public void deleteZaves(final String issueId) {
        final IssueKiosk issue = getIssue(issueId);
        if (issue == null) return;
        // Every source shows as deleting at once, before the queued work runs.
        for (SourceKiosk source : issue.getSourcesKiosk()) source.setDeleting(true);
        notifyUpdated();
        // Runs on the download thread, so it waits for the download in progress and for any queued
        // before it.
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                for (SourceKiosk source : issue.getSourcesKiosk()) {
                    // A source still marked as downloading is skipped and keeps its files.
                    if (source.isDownloading()) continue;
                    deleteRecursively(KioskConstants.getSourceFolder(context, issue.getId(), source.getId()));
                    resetSource(source);
                }
                save();
                notifyUpdated();
            }
        });
    }

    /**
     * @return the folder of the source's document (the folder that holds its documentInfo or
     *         comicInfo file), or null when it is not on the device
     */
    public String getDocumentPath(String issueId, String sourceId) {
        File folder = KioskConstants.getSourceFolder(context, issueId, sourceId);
        // listFiles returns null when the folder does not exist, meaning nothing was extracted.
        File[] children = folder.listFiles();
        if (children == null) return null;
        if (isDocumentFolder(folder)) return folder.getAbsolutePath();
        // Searches only one level down, for packages whose files sit in a single subfolder.
        for (File child : children) {
            if (child.isDirectory() && isDocumentFolder(child)) return child.getAbsolutePath();
        }
        return null;
    }

    private static boolean isDocumentFolder(File folder) {
        // A folder counts as a document folder when it holds any one of these four info files.
        for (String name : new String[] {"documentInfo.proj", "documentInfo.xml", "comicInfo.proj", "comicInfo.xml"}) {
            if (new File(folder, name).exists()) return true;
        }
        return false;
    }

    /**
     * Marks the issue acquired, or not, and tells the listener.
     */
    public void setAcquired(String issueId, boolean acquired) {
        IssueKiosk issue = getIssue(issueId);
        if (issue != null) {
            issue.setAcquired(acquired);
            save();
            notifyUpdated();
        }
    }

    /**
     * Runs a task on the engine's background thread.
     */
    public void runInBackground(Runnable task) {
        // Tasks share the catalogue thread, so they run after any refresh already queued.
        worker.execute(task);
    }

    /**
     * Runs a task on the UI thread.
     */
    public void runOnUiThread(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Writes the list and its local state to disk.
     */
    public synchronized void save() {
        try {
            // Writes a copy of the list taken under the lock; any failure is logged and not passed
            // on to the caller.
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
                // An empty saved list does not count as ready, so the screen waits for the server.
                dataReady = !issues.isEmpty();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saved issues not read", e);
        }
    }
}
