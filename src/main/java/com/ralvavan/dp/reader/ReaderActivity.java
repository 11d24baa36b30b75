package com.ralvavan.dp.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.FullscreenLEActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentLoader;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.IOException;
import java.util.List;

/**
 * The magazine reader: opens the document folder of the intent ("ExtraDocumentPath") once its
 * package hash is checked ("ExtraAndroidHash", "ExtraIssueID"), and shows its pages, at
 * "readerLocation" when given.
 */
public class ReaderActivity extends ActionBarActivity implements PackageHashChecker.HashCheckListener, FullscreenLEActivity.FullscreenListener {

    private static final String TAG = "ReaderActivity";

    protected String _extraDocumentPath;
    protected String _extraAndroidHash;
    protected String _extraIssueID;
    protected ReaderLocation _readerLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectivityListener connectivityListener = new ConnectivityListener();
    private FrameLayout rootFrame;
    private AVEDocument document;
    private ReaderView readerView;
    private AlertDialog fatalErrorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _extraDocumentPath = getIntent().getStringExtra("ExtraDocumentPath");
        _extraAndroidHash = getIntent().getStringExtra("ExtraAndroidHash");
        _extraIssueID = getIntent().getStringExtra("ExtraIssueID");
        _readerLocation = (ReaderLocation) getIntent().getSerializableExtra("readerLocation");
        rootFrame = new FrameLayout(this);
        rootFrame.setBackgroundColor(Color.DKGRAY);
        setContentView(rootFrame);
        checkIntegrety();
    }

    /**
     * Checks the document's package hash; the document opens when it matches.
     */
    public void checkIntegrety() {
        if (_extraDocumentPath == null) {
            showFatalErrorDialog(getString(AppResources.string.afdpreader_fatal_error_missing_path));
        } else {
            new PackageHashChecker(this, this, _extraDocumentPath, _extraIssueID, _extraAndroidHash == null ? "" : _extraAndroidHash).execute();
        }
    }

    @Override
    public void onHashChecked(boolean digestMatching) {
        if (!digestMatching) {
            showFatalErrorDialog(getString(AppResources.string.afdpreaderengine_fatal_error_integrity));
            return;
        }
        final String path = _extraDocumentPath;
        InputStreamFactory.getInstance(path, _extraIssueID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AVEDocument loaded = DocumentLoader.load(path);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDocumentLoaded(loaded);
                        }
                    });
                } catch (final IOException e) {
                    Log.e(TAG, "document not loaded", e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFatalErrorDialog(getString(AppResources.string.afdpreaderengine_fatal_error_cant_parse_document));
                        }
                    });
                }
            }
        }, "DocumentLoader").start();
    }

    /**
     * Shows the loaded document, at the intent's location or at its first page.
     */
    protected void onDocumentLoaded(AVEDocument loaded) {
        if (isFinishing()) return;
        document = loaded;
        readerView = new ReaderView(this, document);
        rootFrame.addView(readerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        readerView.goToPage(0, false);
        if (_readerLocation != null) goToLocation(_readerLocation, true);
    }

    public AVEDocument getDocument() {
        return document;
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    /**
     * Shows a location: a page position, or the page of an element.
     */
    public void goToLocation(ReaderLocation location, boolean forcePageChange) {
        if (readerView == null) return;
        if (location instanceof PagePositionLocation) {
            readerView.goToPage(((PagePositionLocation) location).getPageIndex(), forcePageChange);
        } else if (location instanceof ElementLocation) {
            List<Page> pages = readerView.getPages();
            for (int i = 0; i < pages.size(); i++) {
                for (LayoutElementDescription element : pages.get(i).getLayoutElements()) {
                    if (location.getLocation().equals(element.getID())) {
                        readerView.goToPage(i, forcePageChange);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows the error and closes the reader when it is dismissed.
     */
    public void showFatalErrorDialog(String message) {
        if (fatalErrorDialog != null && fatalErrorDialog.isShowing()) return;
        fatalErrorDialog = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void onFullscreenRequested(LayoutElement<?> element) {
        startActivity(FullscreenLEActivity.createIntent(this, element));
    }

    @Override
    protected void onResume() {
        super.onResume();
        DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.FullscreenListener.class, this);
        registerReceiver(connectivityListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (readerView != null && readerView.getCurrentLayoutContainer() != null) readerView.getCurrentLayoutContainer().resumeContent();
    }

    @Override
    protected void onPause() {
        DispatchListenersManager.getInstance().removeListener(FullscreenLEActivity.FullscreenListener.class, this);
        unregisterReceiver(connectivityListener);
        if (readerView != null && readerView.getCurrentLayoutContainer() != null) readerView.getCurrentLayoutContainer().pauseContent();
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (readerView != null) readerView.getGlobalListener().notifyConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        if (readerView != null) readerView.release();
        InputStreamFactory.release();
        super.onDestroy();
    }
}
