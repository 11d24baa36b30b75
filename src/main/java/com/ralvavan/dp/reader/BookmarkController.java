/*
 * Connects the reader's page changes to the bookmark module and shows the bookmark bar
 * automatically after a page change. A single instance is kept through getInstance and release.
 * The bookmark manager is created only when createView first builds one of the bookmark buttons,
 * and that same step registers this controller for page changes, so page events do nothing before
 * then. Each page change sends the page labels to the manager and, unless suppressed, restarts a
 * one-second check that asks the navigation listener to show the bar. The flags
 * ignoreNextPageChange, userTouching and idleFired are shared by that callback, the public setters
 * and the posted runnables.
 */
package com.ralvavan.dp.reader;

import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.dp.reader.engine.GlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.modules.ModuleAvailability;
import com.ralvavan.dp.reader.modules.ModuleNotFoundException;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public class BookmarkController implements GlobalListener.PageChangeListener, GlobalListener.PageLabelProvider,
        MenuBar.OnMenuActionListener, MenuBar.ViewFactory
{

    private static BookmarkController instance = null;

    /** booleans used to handle the auto bookmark bar idle requirements */
    private boolean ignoreNextPageChange;
    /**
     * Read when the delayed check runs, not when it is posted, so a touch still in progress at the
     * end of the delay keeps the bar hidden.
     */
    protected boolean userTouching;
    /**
     * Set once a check has shown the bar and reset on each handled page change; while it is true
     * the idle check does nothing.
     */
    private boolean idleFired;

    /** a handler used to display the auto bookmark bar after an idle time */
    private Handler handler;
    private Runnable idleRunnable;
    /** displays the auto bookmark bar after a delay following a page change, unless the user is touching **/
    private Runnable delayedRunnable;

    /** the navigation listener used to show/hide bars and popups */
    private ReaderBarsController navigationListener;

    private BookmarkManager bookmarkManager = null;
    private ReaderView readerView = null;
    private String documentPath = null;
    private GlobalListener globalListener = null;
    private List<View> bookmarkButtons = new ArrayList<View>();

    /**
     * Private so instances come from getInstance; the global listener is captured here but only
     * subscribed to in initBookmarkManager.
     */
    private BookmarkController(ReaderView readerView, String documentPath)
    {
        this.readerView = readerView;
        this.documentPath = documentPath;
        this.globalListener = this.readerView.getGlobalListener();
        this.handler = SafeHandler.getInstance().createHandler();
    }

    @Override
    public void onGoToPageInArticle(LayoutContainer layoutContainer, int articleIndex, int pageIndex)
    {
        if (null != bookmarkManager)
        {
            String currentPageDisplayedLabel = "";
            String currentPageRealLabel = "";
            // PDF documents get their displayed caption from the page model and leave the real
            // label empty; other documents use 1-based indexes, so articleIndex 2 and pageIndex 0
            // give real label "3" and displayed label "1".
            if (readerView.getAVEDocument().getDocumentType() == com.ralvavan.dp.reader.model.Constants.AVEDocumentType.AVEDocumentTypePdf)
            {
                currentPageDisplayedLabel = SpreadHelper.getPageCaptionForDisplay(readerView.getCurrentLayoutContainer()
                        .getPageModel());
            }
            else
            {
                currentPageRealLabel = Integer.toString(articleIndex + 1);
                currentPageDisplayedLabel = Integer.toString(pageIndex + 1);
            }
            bookmarkManager.isAtPage(articleIndex, pageIndex, currentPageRealLabel, currentPageDisplayedLabel);
            // Show automatically the bookmark bar
            if (navigationListener.getBookmarkBar() == null || ignoreNextPageChange)
            {
                // ignoreNextPageChange is one-shot: it suppresses the automatic bar for a single
                // page change and is cleared here, also when there is no bookmark bar.
                ignoreNextPageChange = false;
            }
            else
            {
                // Cancelling before scheduling keeps at most one delayed check from this path
                // pending, and resetting idleFired lets a later idle check show the bar for the
                // new page.
                idleFired = false;
                cancelPendingChecks();
                scheduleDelayedCheck();
            }
        }
    }

    @Override
    public View createView(int identifier)
    {
        View bookView = null;
        // Without the bookmark module the error is logged and shown as an alert dialog and null is
        // returned; with it, only identifiers 11, 12 and 13 produce a button.
        if (ModuleAvailability.isAvailable("bookmarkProject"))
        {
            if (identifier == 11
                    || identifier == 12
                    || identifier == 13)
            {
                bookView = createBookmarkButton(identifier);
            }
        }
        else
        {
            ModuleNotFoundException exception = new ModuleNotFoundException("Can't find bookmark module. " + "Import AFDPBookmarkModule android library.");
            if (Debug.LOGENABLED)
            {
                Log.w("ReaderBookmarkController", exception.toString());
            }
            exception.printStackTrace();
            DialogUtils.showSimpleDialog(readerView.getContext(), android.R.drawable.ic_dialog_alert, readerView
                    .getResources().getString(android.R.string.dialog_alert_title),
                    readerView.getResources().getString(AppResources.string.afdpreader_module_not_found_bookMark), null);
        }
        return bookView;
    }

    /**
     * Create button for bookmark feature.
     * 
     * @return Button
     */
    private View createBookmarkButton(int identifier)
    {
        View bookButton = null;
        initBookmarkManager();
        if (11 == identifier)
        {
            bookButton = bookmarkManager.getBookmarkButton();
        }
        else if (12 == identifier)
        {
            bookButton = bookmarkManager.getBookmarkNoteButton();
        }
        else if (13 == identifier)
        {
            bookButton = bookmarkManager.getShowBookmarksButton();
        }
        bookmarkButtons.add(bookButton);
        return bookButton;
    }

    /**
     * Initialize the bookmark manager feature.
     */
    private void initBookmarkManager()
    {
        // The body runs once: later calls see the manager and return, so the controller is
        // registered with the global listener only once.
        if (null == bookmarkManager)
        {
            if (null != globalListener)
            {
                // Add this observer
                globalListener.addPageLabelProvider(this);
                globalListener.addPageChangeListener(this);
            }

            bookmarkManager = BookmarkManager.getInstance(readerView.getContext());
            bookmarkManager.initialize(documentPath);
            // Choosing a bookmark in the module moves the reader to the article and page stored in
            // that bookmark.
            bookmarkManager.setBookmarkManagerListener(new BookmarkManager.BookmarkManagerListener()
            {
                @Override
                public void onBookmarkItemSelected(BookmarkItem bookmarkItem)
                {
                    readerView.goToPage(bookmarkItem.getArticleId(), bookmarkItem.getPageId(), true);
                }
            });
        }
    }

    @Override
    public void onMenuAction(View item, int menuItemType, AveActionDescription description)
    {
    }

    @Override
    public String getPageLabelDisplay()
    {
        return null;
    }

    /**
     * Call on configuration changed.
     * 
     * @param newConfig Current configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Open bookmark popups are dismissed on configuration changes; before the manager exists
        // there is nothing to dismiss.
        if (null != bookmarkManager)
        {
            bookmarkManager.dismissPopups();
        }
    }

    /**
     * Indicate if popup bookmark is showing.
     * 
     * @return true if vissible
     */
    public boolean isBookmarkPopupShowing()
    {
        if (null != bookmarkManager)
        {
            return bookmarkManager.isPopupShowing();
        }
        return false;
    }

    public static void release()
    {
        // Pending checks of the old instance are cancelled before it is dropped so they do not
        // show a bar afterwards; the shared manager is released too.
        if (null != instance) instance.cancelPendingChecks();
        instance = null;
        BookmarkManager.releaseInstance();
    }

    /**
     * Indicates if bookmark is initialized or not.
     * 
     * @return true if the bookmark manager exists and is initialized
     */
    public boolean isBookmarkInitialized()
    {
        return null != bookmarkManager && bookmarkManager.isInitialized();
    }

    public void setNavigationListener(ReaderBarsController navigationListener)
    {
        this.navigationListener = navigationListener;
    }

    /**
     * Passing true suppresses the automatic bar for the next page change only.
     */
    public void setIgnoreNextPageChange(boolean ignoreNextPageChange)
    {
        this.ignoreNextPageChange = ignoreNextPageChange;
    }

    public void setUserTouching(boolean userTouching)
    {
        this.userTouching = userTouching;
    }

    public void setIdleFired(boolean idleFired)
    {
        this.idleFired = idleFired;
    }

    /**
     * Replaces delayedRunnable before posting so cancelPendingChecks can remove this newest check;
     * if the user is touching when it runs after 1000 ms, the bar is not shown and nothing is
     * rescheduled here.
     */
    private void scheduleDelayedCheck()
    {
        delayedRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                if (!userTouching)
                {
                    idleFired = true;
                    navigationListener.showBookmarkBar();
                }
            }
        };
        handler.postDelayed(delayedRunnable, 1000);
    }

    /**
     * Unlike the delayed check, this ignores userTouching and relies on idleFired: while that flag
     * is true (set when either check shows the bar, cleared on a page change or through
     * setIdleFired) it does nothing.
     */
    public void scheduleIdleCheck()
    {
        idleRunnable = new Runnable()
        {

            @Override
            public void run()
            {
                if (!idleFired)
                {
                    idleFired = true;
                    navigationListener.showBookmarkBar();
                }
            }
        };
        handler.postDelayed(idleRunnable, 1000);
    }

    public void cancelPendingChecks()
    {
        // Only the runnables currently held in the two fields are removed.
        handler.removeCallbacks(idleRunnable);
        handler.removeCallbacks(delayedRunnable);
    }

    /**
     * Obtain an instance of bookmark controller.
     * 
     * @param readerView current reader
     * @param documentPath current document path
     * @return BookmarkController
     */
    public static BookmarkController getInstance(ReaderView readerView, String documentPath)
    {
        // Arguments are used only by the first call after release; later calls return the existing
        // controller unchanged.
        if (null == instance)
        {
            instance = new BookmarkController(readerView, documentPath);
        }
        return instance;
    }
}
