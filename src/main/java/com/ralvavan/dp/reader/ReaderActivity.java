/*
 * Checks the integrity of a document package, loads the document on a worker thread, then builds
 * the reader view and its controllers on the main thread. Control runs onCreate → checkIntegrety →
 * PackageHashChecker → onHashChecked → loader thread (parsing, PDF thumbnails) → handler.post →
 * onDocumentLoaded. Until that last step, document, readerView, bars and the controllers are null,
 * so several lifecycle and callback methods check them first. The activity also answers the browse
 * bar and menu bar (thumbnails, page names, navigation) and sends menu actions to the glasspane
 * listeners through DispatchListenersManager. It follows the issue's kiosk download and tracks the
 * quiz web servers so that onDestroy can stop them.
 */
package com.ralvavan.dp.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.moosepeterson.wrpdbtj.R;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.reader.engine.ActionRouter;
import com.ralvavan.dp.reader.engine.GestureDispatcher;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.GlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.OnFooRequest;
import com.ralvavan.dp.reader.glasspane.OnSearchRequest;
import com.ralvavan.dp.reader.glasspane.OnTocRequest;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.layoutelements.FullscreenLEActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationSelectionManager;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ReaderSelectionHost;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionViewProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SimpleCursorManager;
import com.ralvavan.dp.reader.layoutelements.webview.server.QuizzWebServer;
import com.ralvavan.dp.reader.layoutelements.video.LEVideoFullScreenActitvity;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentLoader;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.services.rendering.RenderCallback;
import com.ralvavan.dp.reader.services.rendering.RendererConnector;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.web.server.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The magazine reader: opens the document folder of the intent ("ExtraDocumentPath") once its
 * package hash is checked ("ExtraAndroidHash", "ExtraIssueID"), and shows its pages, at
 * "readerLocation" when given.
 */
public class ReaderActivity extends ActionBarActivity implements PackageHashChecker.HashCheckListener, FullscreenLEActivity.FullscreenListener,
        BrowseBar.BrowseBarListener, MenuBar.OnMenuActionListener, MenuBar.ViewFactory, QuizzWebServer.WebServerControllerListener,
        IssueController.IssueControllerListener {

    private static final String TAG = "ReaderActivity";
    /**
     * Request code that onActivityResult uses to recognise the page grid's answer.
     */
    private static final int REQUEST_PAGE_GRID = 1;
    /**
     * Width in pixels of rendered PDF thumbnails; renderPdfThumbnails derives the height from the
     * page's proportions.
     */
    private static final int PDF_THUMBNAIL_WIDTH = 200;
    /**
     * Quiz servers reported as started and not yet reported as stopped; onDestroy stops every one
     * still in the set.
     */
    private final Set<QuizzWebServer> webServers = new HashSet<QuizzWebServer>();

    /**
     * Intent extras, read once in onCreate; _readerLocation may be null, and then the reader stays
     * on page 0.
     */
    protected String _extraDocumentPath;
    protected String _extraAndroidHash;
    protected String _extraIssueID;
    protected ReaderLocation _readerLocation;

    /**
     * Bound to the main looper: the loader thread posts its results here, so views are only
     * touched on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Registered in onResume and unregistered in onPause, so the two calls must stay paired.
     */
    private final ConnectivityListener connectivityListener = new ConnectivityListener();
    private FrameLayout rootFrame;
    private AVEDocument document;
    private ReaderView readerView;
    /**
     * Kept so that showFatalErrorDialog never stacks a second dialog over one already showing.
     */
    private AlertDialog fatalErrorDialog;
    private BookmarkController bookmarkController;
    private ReaderBarsController bars;
    private GuidedNavigationController guidedNavigationController;
    private AnnotationSelectionManager selectionManager;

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
        // Only starts the checking chain; the reader view itself is built later, in
        // onDocumentLoaded.
        checkIntegrety();
    }

    /**
     * Checks the document's package hash; the document opens when it matches.
     */
    public void checkIntegrety() {
        // Without a path nothing can be checked; the error dialog finishes the activity once
        // dismissed.
        if (_extraDocumentPath == null) {
            showFatalErrorDialog(getString(AppResources.string.afdpreader_fatal_error_missing_path));
        } else {
            // A null hash is passed on as an empty string rather than null; the checker answers
            // through onHashChecked.
            new PackageHashChecker(this, this, _extraDocumentPath, _extraIssueID, _extraAndroidHash == null ? "" : _extraAndroidHash).execute();
        }
    }

    @Override
    public void onHashChecked(boolean digestMatching) {
        if (!digestMatching) {
            showFatalErrorDialog(getString(AppResources.string.afdpreaderengine_fatal_error_integrity));
            return;
        }
        // Copy of the path that the loader thread reads.
        final String path = _extraDocumentPath;
        // The factory instance for this path and issue is obtained before the loader runs;
        // onDestroy calls InputStreamFactory.release().
        InputStreamFactory.getInstance(path, _extraIssueID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing runs off the UI thread; an IOException leads to the fatal error
                    // dialog instead of the reader.
                    final AVEDocument loaded = DocumentLoader.load(path);
                    if (loaded.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                        List<Page> pages = new ArrayList<Page>();
                        // Pages of every layout are gathered into one list so that thumbnails
                        // cover all of them.
                        for (LayoutDescription layout : loaded.getLayouts()) pages.addAll(loaded.getPages(layout));
                        // Only starts the render chain: it returns after the first request, and
                        // the following pages continue from the render callbacks, so the document
                        // is shown without waiting for thumbnails.
                        renderPdfThumbnails(pages, 0);
                    }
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
     * Renders the missing thumbnails of a PDF document's pages, from the index on, one after the
     * other through the rendering service; off the UI thread.
     */
    private void renderPdfThumbnails(final List<Page> pages, final int index) {
        // Pages are skipped when a thumbnail file already exists, when they have no elements, or
        // when their first element is not a PDF element.
        for (int i = index; i < pages.size(); i++) {
            Page page = pages.get(i);
            File thumbnail = new File(page.getThumbnailFilePath());
            if (thumbnail.isFile() || page.getLayoutElements().isEmpty() || !(page.getLayoutElements().get(0) instanceof LEPDFDescription)) {
                continue;
            }
            LEPDFDescription pdf = (LEPDFDescription) page.getLayoutElements().get(0);
            // The thumbnail folder may not exist yet; it is created before the renderer writes
            // into it.
            thumbnail.getParentFile().mkdirs();
            final int next = i + 1;
            // The height keeps the page's proportions: a 600×800 page gives 200 × 800 / 600 =
            // 266.67, cast down to 266 pixels.
            RendererConnector.getInstance(this).renderPage(pdf.getFileSource().getAbsoluteFilePath(), thumbnail.getAbsolutePath(), pdf.getPageIndex(),
                    PDF_THUMBNAIL_WIDTH, (int) (PDF_THUMBNAIL_WIDTH * page.getSize().height / page.getSize().width), new RenderCallback() {
                        @Override
                        public void onPageRendered(String outputPath) {
                            // The next page is requested only after this one succeeded and while
                            // the activity is not finishing; a null output path ends the chain.
                            if (outputPath != null && !isFinishing()) renderPdfThumbnails(pages, next);
                        }

                        @Override
                        public void onRenderFailed(Exception e) {
                            // A failure also ends the chain: the remaining thumbnails are not
                            // rendered in this run.
                            Log.e(TAG, "thumbnail not rendered", e);
                        }
                    });
            // One render at a time: the loop stops after the first request it sends.
            return;
        }
    }

    /**
     * Shows the loaded document, at the intent's location or at its first page.
     */
    protected void onDocumentLoaded(AVEDocument loaded) {
        // The loader may finish after the activity began closing; in that case nothing is built.
        if (isFinishing()) return;
        document = loaded;
        // quizzes reach the kiosk's back end as the linked account, the package hash as password
        document.getReaderSettings().setQuizzConnectionData(new QuizzConnectionData(
                KioskKitController.getInstance(this).getServerUrl() + "quizz/", KioskKitController.getInstance(this).getLinkedLogin(), _extraAndroidHash));
        // The document reports quiz server starts and stops back to this activity, which keeps
        // them in webServers.
        document.getReaderSettings().setWebServerControllerListener(this);
        readerView = new ReaderView(this, document);
        // Element actions run through an ActionRouter bound to this view.
        readerView.setActionListener(new ActionRouter(readerView));
        // text selection and annotations of the PDF pages: long presses, taps on annotations
        selectionManager = new AnnotationSelectionManager(new PdfSelectionHost(readerView, this));
        // Gestures go to the selection manager, and its boolean answer is returned to the
        // dispatcher; the int casts truncate the screen point, so 10.7 becomes 10.
        readerView.setGestureInterceptor(new GestureDispatcher.Interceptor() {
            @Override
            public boolean onGesture(GestureListener.GestureType type, MotionEvent event, Constants.Point screenPoint) {
                return selectionManager.handleGesture(new AnnotationSelectionManager.GestureEvent(type, event, new Point((int) screenPoint.x, (int) screenPoint.y)));
            }

            @Override
            public boolean leavesTouchToViews(MotionEvent down) {
                // a drag of a selection handle goes to the handle and the annotation layer
                return isSelectionHandleAt(readerView, down.getRawX(), down.getRawY());
            }
        });
        rootFrame.addView(readerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Tied to this view and document path; onDestroy calls BookmarkController.release().
        bookmarkController = BookmarkController.getInstance(readerView, document.getDocumentPath());
        bars = new ReaderBarsController(this, rootFrame, document);
        // The bars do not hide on their own while the bookmark popup is showing.
        bars.setVisibilityCondition(new ReaderBarsController.BarVisibilityCondition() {
            @Override
            public boolean isAutoHideEnabled() {
                return !bookmarkController.isBookmarkPopupShowing();
            }
        });
        // Bookmark navigation is reported to the bars controller.
        bookmarkController.setNavigationListener(bars);
        // The same bars object is passed for two parameters, filling both roles.
        guidedNavigationController = new GuidedNavigationController(readerView, bars, bars);
        readerView.setOnPageTapListener(new ReaderView.OnPageTapListener() {
            @Override
            public void onPageTap(Constants.Point screenPoint) {
                // A tap on a page brings the bars back.
                bars.showBars();
            }
        });
        readerView.getGlobalListener().addPageChangeListener(new GlobalListener.PageChangeListener() {
            @Override
            public void onGoToPageInArticle(LayoutContainer container, int articleIndex, int pageIndex) {
                // Keeps the bars' article in step with the page shown.
                bars.notifyArticleChanged(articleIndex);
            }

            // Configuration changes need no work in this listener.
            @Override
            public void onConfigurationChanged(Configuration configuration) {
            }
        });
        // Reads the download state once now; onIssuesUpdated repeats this as the kiosk reports
        // progress.
        followDownload();
        // Registers for issue updates; onDestroy removes the registration.
        DispatchListenersManager.getInstance().addListener(IssueController.IssueControllerListener.class, this);
        // Starts at page 0 without forcing; if a location came with the intent, the next line then
        // moves there with a forced change.
        readerView.goToPage(0, false);
        if (_readerLocation != null) goToLocation(_readerLocation, true);
    }

    /**
     * While the kiosk still downloads the source read, the document shows the download's progress
     * and the pages whose thumbnail files are not extracted yet are unavailable; all is available
     * once the download ends.
     */
    private void followDownload() {
        IssueController issues = IssueController.getInstance(this);
        IssueKiosk issue = issues.getIssue(_extraIssueID);
        SourceKiosk source = null;
        // With no issue for the ID, the loop runs over an empty list, source stays null, and the
        // document counts as fully downloaded.
        for (SourceKiosk candidate : issue == null ? new ArrayList<SourceKiosk>() : issue.getSourcesKiosk()) {
            // Sources are matched by their document path; if several match, the last one wins.
            if (document.getDocumentPath().equals(issues.getDocumentPath(issue.getId(), candidate.getId()))) source = candidate;
        }
        boolean downloading = source != null && source.isDownloading();
        // A source downloading at 40 gives progress 40 and marks resources unavailable; without a
        // download in progress, progress is 100.
        int progress = downloading ? source.getGlobalDownloadProgress() : 100;
        document.getDocumentStatus().setResourcesProgress(progress);
        document.getDocumentStatus().setResourcesAvailable(!downloading);
        for (Page page : readerView.getPages()) {
            boolean extracted = true;
            // A page counts as extracted only when every thumbnail file of its spread exists; a
            // two-page spread with one file missing is not extracted.
            for (String path : SpreadHelper.splitString(page.getThumbnailFilePath())) extracted &= new File(path).isFile();
            page.getStatus().setResourcesProgress(progress);
            // Once no download is running, every page is available, extracted or not.
            page.getStatus().setResourcesAvailable(extracted || !downloading);
        }
    }

    @Override
    public void onIssuesUpdated(List<IssueKiosk> issues) {
        // Before the document is loaded there are no pages whose status could be updated.
        if (document != null) followDownload();
    }

    /**
     * Issue errors and interface locks need no handling in the reader.
     */
    @Override
    public void onIssuesErrorOccurred(ConnectionError error) {
    }

    @Override
    public void onLockUserInterface(boolean lock) {
    }

    public AVEDocument getDocument() {
        return document;
    }

    public ReaderView getReaderView() {
        return readerView;
    }

    public BookmarkController getBookmarkController() {
        return bookmarkController;
    }

    public ReaderBarsController getBarsController() {
        return bars;
    }

    public GuidedNavigationController getGuidedNavigationController() {
        return guidedNavigationController;
    }

    /**
     * Shows a location: a page position, or the page of an element.
     */
    public void goToLocation(ReaderLocation location, boolean forcePageChange) {
        // Before the document is loaded, navigation requests are ignored.
        if (readerView == null) return;
        if (location instanceof PagePositionLocation) {
            readerView.goToPage(((PagePositionLocation) location).getPageIndex(), forcePageChange);
        } else if (location instanceof ElementLocation) {
            List<Page> pages = readerView.getPages();
            // Takes the first page, in page order, that holds an element with the location's id;
            // if none matches, the page does not change, and other location types do nothing.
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
        // A second call while the dialog is showing keeps the first message.
        if (fatalErrorDialog != null && fatalErrorDialog.isShowing()) return;
        fatalErrorDialog = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal, through OK or back, finishes the activity.
                        finish();
                    }
                }).show();
    }

    @Override
    public void onFullscreenRequested(LayoutElement<?> element) {
        // The listener is registered only between onResume and onPause, so full-screen requests
        // arrive only while this activity is in front.
        startActivity(FullscreenLEActivity.createIntent(this, element));
    }

    @Override
    protected void onResume() {
        super.onResume();
        DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.FullscreenListener.class, this);
        registerReceiver(connectivityListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Resumes the content of the container shown; onPause pauses it in the same way.
        if (readerView != null && readerView.getCurrentLayoutContainer() != null) readerView.getCurrentLayoutContainer().resumeContent();
    }

    @Override
    protected void onPause() {
        DispatchListenersManager.getInstance().removeListener(FullscreenLEActivity.FullscreenListener.class, this);
        unregisterReceiver(connectivityListener);
        if (readerView != null && readerView.getCurrentLayoutContainer() != null) readerView.getCurrentLayoutContainer().pauseContent();
        // The activity's own teardown runs before super.onPause.
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the change on to the reader's page change listeners, including the empty one
        // added in onDocumentLoaded.
        if (readerView != null) readerView.getGlobalListener().notifyConfigurationChanged(newConfig);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The bookmark controller knows when a finger is down: true on DOWN, false on UP or
        // CANCEL, unchanged on other actions such as MOVE. Normal dispatch follows in every case.
        if (bookmarkController != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) bookmarkController.setUserTouching(true);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) bookmarkController.setUserTouching(false);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Opens the page grid on the page shown.
     */
    public void openPageGrid() {
        // The document is handed to the page grid by reference through ActivityExtraReference, not
        // through the intent.
        ActivityExtraReference.getInstance().setExtras(MatriceViewActivity.class, document, null);
        Page page = readerView.getCurrentLayoutContainer().getPageModel();
        // The index of the page shown goes under the article index extra; the chosen page comes
        // back in onActivityResult.
        startActivityForResult(new Intent(this, MatriceViewActivity.class).putExtra(MatriceViewActivity.INTENT_EXTRA_ARTICLE_INDEX, page.getIndex()), REQUEST_PAGE_GRID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAGE_GRID && resultCode == RESULT_OK && data != null && readerView != null) {
            // A missing extra gives page 0.
            readerView.goToPage(data.getIntExtra(MatriceViewActivity.INTENT_EXTRA_ARTICLE_INDEX, 0), false);
        } else if (requestCode == LEVideoFullScreenActitvity.REQUEST_CODE_LEVIDEO && resultCode == RESULT_OK && data != null && readerView != null) {
            // The video of the page goes on where the full-screen one left it.
            AveActionMediaGoTo goTo = new AveActionMediaGoTo();
            // Id of the element that was played full screen, which becomes the target of the go-to
            // action.
            goTo.setContentId(((LayoutElementDescription) data.getSerializableExtra(LEVideoFullScreenActitvity.EXTRA_DESCRIPTION)).getID());
            // When these extras are absent, playback resumes at position 0 and paused.
            goTo.setTargetPosition(data.getIntExtra("resultPosition", 0));
            goTo.setPlaying(data.getBooleanExtra("resultIsPlaying", false));
            // A fresh router resolves the id in the container shown, so the element must be on the
            // current page; no source element is given.
            new ActionRouter(readerView).runAction(null, goTo);
        }
    }

    @Override
    public View createView(int identifier) {
        // Relies on the bookmark controller, which exists only after the document is loaded.
        return bookmarkController.createView(identifier);
    }

    @Override
    public void onMenuAction(View item, int menuItemType, AveActionDescription description) {
        // Only a MenuBarItemDescription tag gives a description; any other tag gives null.
        final MenuBarItemDescription itemDescription = item.getTag() instanceof MenuBarItemDescription ? (MenuBarItemDescription) item.getTag() : null;
        switch (menuItemType) {
            case MenuBarItemDescription.TYPE_TOC:
                // Every OnTocRequest listener registered with the manager is told to toggle the
                // table of contents.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnTocRequest>(OnTocRequest.class) {
                    @Override
                    public void dispatch(Object listener) {
                        ((OnTocRequest) listener).toggleToc();
                    }
                });
                break;
            case MenuBarItemDescription.TYPE_SEARCH:
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnSearchRequest>(OnSearchRequest.class) {
                    @Override
                    public void dispatch(Object listener) {
                        ((OnSearchRequest) listener).toggleSearch();
                    }
                });
                break;
            case MenuBarItemDescription.TYPE_WEB:
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnFooRequest>(OnFooRequest.class) {
                    @Override
                    public void dispatch(Object listener) {
                        ((OnFooRequest) listener).setFooVisibility(itemDescription == null ? null : Uri.parse(itemDescription.getUrl()), true, true);
                    }
                });
                break;
            case MenuBarItemDescription.TYPE_PAGE_GRID:
                openPageGrid();
                break;
            case MenuBarItemDescription.TYPE_ARTICLE:
                // Article items without a description do nothing.
                if (itemDescription != null) goToArticle(itemDescription.getArticle());
                break;
            // Menu types not listed here are ignored.
            default:
                break;
        }
    }

    @Override
    public void goToArticle(int articleIndex) {
        // Goes to the first page, index 0, of the article, forcing the change.
        readerView.goToPage(articleIndex, 0, true);
    }

    @Override
    public void onSeekChanged(int pageIndex) {
        readerView.goToPage(pageIndex, true);
    }

    /**
     * Decodes only the first file of a spread; a page with no thumbnail path gives null.
     */
    private static Bitmap decodeThumbnail(Page page, int sampleSize) {
        List<String> paths = SpreadHelper.splitString(page.getThumbnailFilePath());
        if (paths.isEmpty()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The sample size is kept at 1 or more, which is full size.
        options.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeFile(paths.get(0), options);
    }

    @Override
    public Constants.Size getThumbnailBitmapSize(int articleIndex, int pageIndex) {
        Page page = getPage(articleIndex, pageIndex);
        // An unknown page reports a size of 0×0.
        int[] size = page == null ? new int[2] : SpreadHelper.decodeSizeBitmaps(SpreadHelper.splitString(page.getThumbnailFilePath()));
        return new Constants.Size(size[0], size[1]);
    }

    /**
     * @param factor the size wanted, as a fraction of the thumbnail's (1: whole)
     */
    @Override
    public Bitmap getThumbnailBitmap(int pageIndex, float factor) {
        // An index out of range gives null.
        if (pageIndex < 0 || pageIndex >= readerView.getPages().size()) return null;
        // The factor becomes a decoding sample size: 0.25 gives 1/0.25 = 4, a quarter of the width
        // and height. The 0.01 floor turns 0 into 100, and factors above 1 round to 1, for example
        // 2 gives round(0.5) = 1.
        return decodeThumbnail(readerView.getPages().get(pageIndex), Math.round(1 / Math.max(0.01f, factor)));
    }

    /**
     * @return the thumbnail of the page shown, at that size
     */
    @Override
    public Bitmap getThumbnailBitmap(int width, int height) {
        // Decodes at full size and then scales to exactly the size asked for, without keeping the
        // proportions.
        Bitmap thumbnail = decodeThumbnail(readerView.getCurrentLayoutContainer().getPageModel(), 1);
        return thumbnail == null ? null : Bitmap.createScaledBitmap(thumbnail, width, height, true);
    }

    @Override
    public int getNumberOfArticles() {
        return document.getArticles().size();
    }

    @Override
    public int getNumberOfPages() {
        return readerView.getPages().size();
    }

    @Override
    public List<String> getPagesNames() {
        List<String> names = new ArrayList<String>();
        // Builds a new list of captions, in page order, on each call.
        for (Page page : readerView.getPages()) names.add(SpreadHelper.getPageCaptionForDisplay(page));
        return names;
    }

    @Override
    public Page getPage(int articleIndex, int pageIndex) {
        for (Page page : readerView.getPages()) {
            // Linear search over all pages; null when no page has both indexes.
            if (page.getArticleIndex() == articleIndex && page.getIndexInArticle() == pageIndex) return page;
        }
        return null;
    }

    @Override
    public void highlightSearch(SearchResult result) {
        // Only goes to the result's page.
        readerView.goToPage(result.getPageIndex(), true);
    }

    @Override
    public String getDisplayFormat() {
        return getString(R.string.afdpreader_page_format);
    }

    @Override
    public String getFormatedPageIndex(int pageIndex) {
        // The format receives the caption of the page at the index and then the total page count;
        // all captions are rebuilt on each call.
        return String.format(getDisplayFormat(), getPagesNames().get(pageIndex), getNumberOfPages());
    }

    @Override
    public void onBrowserBarStateTypeChanged(DisplayStateType type) {
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onDocumentLoaded; the bars are removed here as glasspane
        // listeners too.
        DispatchListenersManager.getInstance().removeListener(IssueController.IssueControllerListener.class, this);
        if (bars != null) {
            DispatchListenersManager.getInstance().removeListener(OnTocRequest.class, bars);
            DispatchListenersManager.getInstance().removeListener(OnSearchRequest.class, bars);
            DispatchListenersManager.getInstance().removeListener(OnFooRequest.class, bars);
        }
        BookmarkController.release();
        // the annotation being edited is saved, and the manager stops listening to the PDF engine
        if (selectionManager != null) {
            selectionManager.cancelEditing();
            selectionManager.release();
        }
        // The reader view is released only after the selection manager has saved and stopped.
        if (readerView != null) readerView.release();
        // Stopping a server may report back through onWebServerStopped, which removes it from the
        // set; looping over a copy keeps the iteration valid.
        for (QuizzWebServer server : new ArrayList<QuizzWebServer>(webServers)) NanoHTTPD.ServerRunner.stopInstance(server);
        // Releases the factory obtained in onHashChecked.
        InputStreamFactory.release();
        super.onDestroy();
    }

    @Override
    public void onWebServerStarted(QuizzWebServer server) {
        // A set, so a server reported twice is kept once.
        webServers.add(server);
    }

    @Override
    public void onWebServerStopped(QuizzWebServer server) {
        webServers.remove(server);
    }

    /**
     * @return true when a selection handle shows under the screen point
     */
    private static boolean isSelectionHandleAt(View view, float rawX, float rawY) {
        // Hidden views and all their children are skipped.
        if (!view.isShown()) return false;
        if (view instanceof SimpleCursorManager.SelectionCursor) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Right and bottom edges are excluded: a 40-pixel handle at x 100 covers raw x from
            // 100 to 139.
            return rawX >= location[0] && rawY >= location[1] && rawX < location[0] + view.getWidth() && rawY < location[1] + view.getHeight();
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first through the children and stops at the first hit.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (isSelectionHandleAt(((ViewGroup) view).getChildAt(i), rawX, rawY)) return true;
            }
        }
        return false;
    }

    /**
     * The reader's selection host, under the names the selection manager calls.
     */
    private static class PdfSelectionHost extends ReaderSelectionHost implements SelectionViewProvider {
        /**
         * Only forwards to the ReaderSelectionHost constructor.
         */
        PdfSelectionHost(ReaderView view, ActionBarActivity activity) {
            super(view, activity);
        }
    }
}
