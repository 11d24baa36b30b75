/*
 * Shows one kiosk section, store or library as chosen by the "section_type" argument, as an
 * IssuesLayout fed by the shared IssueDataController instance. onCreate registers this fragment
 * with the controller, and onCreateView builds a new layout, registers the fragment again as issue
 * and dialog listener, and fills the layout with the section's issues. Lifecycle callbacks are
 * passed on to the controller. Issue taps arrive through the IssueView.IssueListener methods,
 * which pick the best content or preview source and ask the controller to read, download, buy,
 * cancel or delete. Controller updates return through onIssuesUpdated.
 */
package com.ralvavan.dp.template.kiosk.component.issues;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.dp.template.kiosk.controller.IssueDataController;
import com.ralvavan.dp.template.kiosk.controller.IssueEvents.SectionType;
import com.ralvavan.dp.template.kiosk.navigationdrawer.NavigationItem;
import com.ralvavan.dp.template.kiosk.support.KioskConfig;
import com.ralvavan.dp.template.kiosk.support.KioskDrawables;
import com.ralvavan.dp.template.kiosk.support.KioskStats;
import com.ralvavan.dp.template.kiosk.ui.IssueView;
import com.ralvavan.dp.template.kiosk.widget.DisplayModeButton;
import com.ralvavan.utils.ColorUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.DialogUtils.SimpleQuestionListener;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.ViewUtils;
import com.moosepeterson.wrpdbtj.R;

import java.util.HashMap;
import java.util.List;

/**
 * IssuesFragment class.<br/>
 * This class display list of issues with their controls.<br/>
 * Also displays a message when issue list is empty.<br/>
 */
public class IssuesFragment extends Fragment implements IssueController.IssueControllerListener, KioskDialogListener, IssueView.IssueListener
{
    /**
     * Fixed once in onCreate from the arguments; it selects the issue list, the empty message and
     * the stats label this fragment uses.
     */
    SectionType sectionType;
    
    /**
     * Rebuilt on every onCreateView; the previous instance is read only to carry its state across
     * a retained-instance recreation.
     */
    IssuesLayout issuesLayout;

    ProgressBar loadingSpinner;
    
    FrameLayout contentLayout;

	/**
	 * Shared instance obtained in onCreate; every user action and lifecycle step of this fragment
	 * is passed to it.
	 */
	IssueDataController issueDataController;

	/**
	 * The hosting activity, set in onAttach and cleared in onDetach, so it is null whenever the
	 * fragment is detached.
	 */
	IssueFragmentListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Cached so that onCreateView and the issue helpers use one section for the fragment's
        // whole life; the stats label is "store" for STORE and "library" for any other value.
        sectionType = getSectionType();
        KioskStats.getInstance(getActivity()).trackView(getActivity(), (sectionType == SectionType.STORE) ? "store" : "library");

        this.issueDataController = IssueDataController.getInstance(getActivity());

        // init issues controller with a dummy (null) container
        this.issueDataController.initialize(getActivity(), null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.issue_fragment, container, false);

        // If we are in "retain instance" mode, issuesLayout is not null, but savedInstanceState is null.
        // So we explicitly create a Bundle to simulate a savedInstanceState for this case.
        if (getRetainInstance() && savedInstanceState == null && issuesLayout != null)
        {
            savedInstanceState = new Bundle();
            issuesLayout.saveState(savedInstanceState);
        }

        // Replaces any earlier layout, so the retained layout's state has to be captured above,
        // before this line runs.
        issuesLayout = new IssuesLayout(getActivity(), sectionType, this);
        // The library shows a hint pointing to the store, and the store shows the generic empty
        // message.
        issuesLayout.setEmptyMessage(getString((sectionType == SectionType.LIBRARY) ? R.string.use_the_store_tab_to_purchase_issues__they_will_then_appear_in_your_library_ : R.string.afdptek_issues_empty));
        issuesLayout.getDisplayModeButton().setDisplayModeListener(new DisplayModeButton.DisplayModeListener()
		{			
			@Override
			public void onDisplayModeSelected(int displayMode) 
			{
				issuesLayout.setDisplayMode(displayMode);
			}
		});
        // A null bundle, as on a first launch without retained state, keeps the layout's default
        // display mode.
        issuesLayout.restoreState(savedInstanceState);

        // The controller is a shared instance, so the fragment registers itself again for every
        // new view it builds.
        issueDataController.setIssuesControllerListener(this);
        issueDataController.setKioskDialogListener(this);

        issuesLayout.setIssues(getCurrentIssues());

        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.issue_fragment_loading_spinner);

        contentLayout = (FrameLayout) rootView.findViewById(R.id.issue_fragment_main_content_linearlayout);
        contentLayout.addView(issuesLayout);

        // The spinner stays visible and the content hidden until the controller holds any kiosk
        // issues; onIssuesUpdated later crossfades the two.
        boolean isReady = !issueDataController.getIssueKioskList().isEmpty();
        contentLayout.setVisibility( (isReady) ? View.VISIBLE : View.GONE);
        loadingSpinner.setVisibility( (isReady) ? View.GONE : View.VISIBLE);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The item is added only once, so a menu built again does not gain a duplicate shortcut.
        if (menu.findItem(R.id.actionbar_item_issue_fragment_actionbar_shortcut) == null)
        {
            // The first icon is always the library one; onPrepareOptionsMenu resets it for the
            // actual section.
            Drawable drawable = KioskDrawables.getTintedDrawable(getActivity(), R.drawable.ic_actionbar_library);
            menu.add(Menu.NONE, R.id.actionbar_item_issue_fragment_actionbar_shortcut, Menu.CATEGORY_CONTAINER, R.string.store).setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem action = menu.findItem(R.id.actionbar_item_issue_fragment_actionbar_shortcut);
        // The icon points to the other section: the store page shows the library icon, and any
        // other section shows the store icon.
        action.setIcon(KioskDrawables.getTintedDrawable(getActivity(), (getSectionType() == SectionType.STORE) ? R.drawable.ic_actionbar_library : R.drawable.ic_actionbar_store));
        boolean visible = action.isVisible();
        boolean shortcutEnabled = KioskConfig.isShortcutVisible(getActivity()) && KioskConfig.isShortcutAllowed(getActivity());
        // Combined with the item's current visibility, so an item already hidden stays hidden even
        // when the configuration allows the shortcut.
        action.setVisible(visible && shortcutEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.actionbar_item_issue_fragment_actionbar_shortcut)
        {
            NavigationItem[] items = KioskConfig.getNavigationItems(getActivity());
            String shortcutKey = (getSectionType() == SectionType.STORE) ? KioskConfig.getStoreShortcutKey(getActivity()) : KioskConfig.getLibraryShortcutKey(getActivity());

            // With no break the last matching index wins: titles [A, B, A] with key A give 2. With
            // no match, -1 is still passed to the listener.
            int itemId = -1;
            for (int i = 0; i < items.length; i++)
                if (items[i].getTitle().contentEquals(shortcutKey))
                    itemId = i;

            if (listener != null)
                listener.onShortcutButtonClicked(itemId);

            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Rethrows with a clearer message when the host activity does not implement
        // IssueFragmentListener.
        try
        {
            listener = (IssueFragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity must implement IssueFragmentListener.");
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Each lifecycle step is passed to the shared controller right after the fragment's own
        // handling.
        this.issueDataController.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.issueDataController.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.issueDataController.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        this.issueDataController.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Issue layout state
        issuesLayout.saveState(outState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Cleared so that the null check in onOptionsItemSelected ignores shortcut clicks after
        // detach.
        listener = null;
    }

    /**
     * Helper. Gets library mode in fragment arguments.
     * 
     * @return The section type from the arguments, STORE when there are no arguments.
     */
    private SectionType getSectionType()
    {
        // When arguments exist but have no "section_type" entry, the result is null, not STORE.
        return (getArguments() != null) ? (SectionType) getArguments().getSerializable("section_type") : SectionType.STORE;
    }
    
    private List<IssueKiosk> getCurrentIssues()
    {
        // Any section other than LIBRARY reads the store list.
        return (sectionType == SectionType.LIBRARY) ? issueDataController.getLibraryIssues() : issueDataController.getStoreIssues();
    }

    /**
     * Helper. Confirmation when end user wants to cancel a download.<br/>
     * Ask if user really means to stop this download.
     * 
     * @param downloadSourceId
     *            Id of download source object.
     */
    private void confirmCancelDownload(final IssueKiosk issue, final String downloadSourceId)
    {
        // The issue and source id are captured for the answer callback; the buttons use the
        // platform's yes and no labels.
        DialogUtils.showSimpleQuestionDial(getActivity(), android.R.drawable.ic_dialog_alert, getString(R.string.afdptek_dialog_title_warning), getString(R.string.afdptek_dialog_text_cancel_download), getString(android.R.string.yes), getString(android.R.string.no),
                new SimpleQuestionListener()
                {
                    @Override
                    public void dialogResponse(boolean yes, Object data)
                    {
                        // Only a Yes answer cancels; No or dismissing the dialog leaves the
                        // download running.
                        if (yes)
                        {
                            IssuesFragment.this.issueDataController.cancelDownload(issue, downloadSourceId);
                        }
                    }

                    @Override
                    public void dialogCancelled(Object data)
                    {
                    }
                });
    }

    @Override
    public void onIssuesUpdated(List<IssueKiosk> issues)
    {
        // Don't do something if the fragment is not attached
        if (!isAdded())
            return;

        // Crossfades only when data is ready and the content is still hidden, so it happens once;
        // later updates only refresh the list.
        if (this.issueDataController.isDataReady() && contentLayout.getVisibility() != View.VISIBLE)
            ViewUtils.crossfade(getActivity(), contentLayout, loadingSpinner);

        issuesLayout.setIssues(getCurrentIssues());
    }

    @Override
    public void onIssuesErrorOccurred(ConnectionError connectionError)
    {
    }

    @Override
    public void onLockUserInterface(boolean lock)
    {
        // Maps the controller's lock request onto the global touch locker.
        if (lock)
            TouchLocker.getInstance().lock();
        else
            TouchLocker.getInstance().unlock();
    }

    /**
     * Builds one drawable per value, combining it through ColorUtils with the issue panel's
     * normal, pressed and disabled button colours.
     */
    private static Drawable createTintedDrawable(Context context, int color)
    {
        // Get button color
        int buttonColor = context.getResources().getColor(R.color.afdptek_public_issue_panel_button_text_color);
        int buttonPressed = context.getResources().getColor(R.color.afdptek_public_issue_panel_button_text_color_pressed);
        int buttonDisabled = context.getResources().getColor(R.color.afdptek_public_issue_panel_button_text_color_disabled);

        // Set color filters
        Drawable enable = ColorUtils.forceColorFilter(context, buttonColor, color);
        Drawable pressed = ColorUtils.forceColorFilter(context, buttonPressed, color);
        Drawable disabled = ColorUtils.forceColorFilter(context, buttonDisabled, color);

        // Create list drawable
        StateListDrawable sLD = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so pressed must come before
        // enabled, and the wildcard, which matches anything, must come last to serve as the
        // disabled look.
        sLD.addState(new int[] { android.R.attr.state_pressed }, pressed);
        sLD.addState(new int[] { android.R.attr.state_enabled }, enable);
        sLD.addState(StateSet.WILD_CARD, disabled);
        return sLD;
    }

    /**
     * Static, so every fragment shares it and it outlives them; keys are the value's decimal
     * string, and nothing in this class ever removes an entry.
     */
    public static HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();

    public static Drawable getCachedDrawable(Context context, int color)
    {
        Drawable drawable = null;

        // A value of zero or less, or a null context, returns null without touching the cache; for
        // example, 0 gives null.
        if (color > 0 && context != null)
        {
            // The first request for a value builds and stores the drawable; later requests return
            // that same stored instance.
            if (!drawableCache.containsKey(String.valueOf(color)))
            {
                // Create drawable and cache
                drawableCache.put(String.valueOf(color), createTintedDrawable(context, color));
            }
            // Get from cache
            drawable = drawableCache.get(String.valueOf(color));
        }
        return drawable;
    }

    /**
     * Same as getCachedDrawable: the drawable resource tinted with the issue panel's button colours.
     */
    public static Drawable loadDrawable(Context context, int drawableRes)
    {
        return getCachedDrawable(context, drawableRes);
    }

    // IssueListener methods ======================================================================
    // ============================================================================================

    @Override
    public void onReadClicked(IssueKiosk issue)
    {
        // Only the best CONTENT source is used; when there is none, nothing is tracked or opened.
        SourceKiosk source = IssueController.getBestSource(getActivity(), issue, SourceType.CONTENT);

        if (source != null)
        {
            KioskStats.getInstance(getActivity()).trackIssueRead(getActivity(), issue);
            issueDataController.read(getActivity(), issue, source.getId(), null);
        }
    }
    
    @Override
    public void onDownloadClicked(IssueKiosk issue)
    {
        // The stat is recorded only when a download is actually requested.
        SourceKiosk source = IssueController.getBestSource(getActivity(), issue, SourceType.CONTENT);

        if (source != null)
        {
            KioskStats.getInstance(getActivity()).trackIssueDownload(getActivity(), issue);
            issueDataController.download(issue, source.getId());
        }
    }
    
    @Override
    public void onCancelClicked(IssueKiosk issue)
    {
        SourceKiosk sourceContent = IssueController.getBestSource(getActivity(), issue, SourceType.CONTENT);
        SourceKiosk sourcePreview = IssueController.getBestSource(getActivity(), issue, SourceType.PREVIEW);

        // A running content download comes before a preview download; when neither is downloading,
        // the tap does nothing.
        if (sourceContent != null && sourceContent.isDownloading() )
        {
            confirmCancelDownload(issue, sourceContent.getId());
        }
        else if (sourcePreview != null && sourcePreview.isDownloading())
        {
            confirmCancelDownload(issue, sourcePreview.getId());
        }
    }
    
    @Override
    public void onIssueClicked(IssueKiosk issue)
    {
        // The connection matters only for download or buy, while mounted external storage is
        // required for every content action below.
        boolean hasConnection = Internet.checkInternetConnection(getActivity());
        boolean canWriteExternal = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        SourceKiosk sourceContent = IssueController.getBestSource(getActivity(), issue, SourceType.CONTENT);
        SourceKiosk sourcePreview = IssueController.getBestSource(getActivity(), issue, SourceType.PREVIEW);

        // If downloading preview, always allow reading it
        if (sourcePreview != null && sourcePreview.isDownloading())
        {
            // A readable preview opens even while it is downloading; otherwise the cancel prompt
            // appears, and it targets the content download instead if that is running too.
            if (sourcePreview.isReadable())
            {
                onPreviewClicked(issue);
            }
            else
            {
                // Not readable, simulate cancel
                onCancelClicked(issue);
            }
            return;
        }
        // else handle content source
        else if (sourceContent == null || !canWriteExternal)
            return;

        // Order of checks: readable content opens, a running download asks to cancel, an acquired
        // issue downloads, and any other issue is bought; those last two need a connection, and
        // without one the tap does nothing.
        if (sourceContent.isReadable())
        {
            onReadClicked(issue);
        }
        else if (sourceContent.isDownloading())
        {
            // Not readable, simulate cancel
            onCancelClicked(issue);
        }
        // acquired
        else if (issue.isAcquired() && hasConnection)
        {
            onDownloadClicked(issue);
        }
        // not acquired
        else if (hasConnection)
        {
            onBuyClicked(issue);
        }
    }

    @Override
    public void onBuyClicked(IssueKiosk issue)
    {
        this.issueDataController.buy(getActivity(), issue);
    }

    @Override
    public void onPreviewClicked(IssueKiosk issue)
    {
        SourceKiosk source = IssueController.getBestSource(getActivity(), issue, SourceType.PREVIEW);
        if (source != null)
        {
            // A readable preview opens and an idle one starts downloading; a preview that is
            // already downloading is left alone.
            if (source.isReadable())
            {
                KioskStats.getInstance(getActivity()).trackPreviewRead(getActivity(), issue);
                this.issueDataController.read(getActivity(), issue, source.getId(), null);
            }
            else if (!source.isDownloading())
            {
                KioskStats.getInstance(getActivity()).trackPreviewDownload(getActivity(), issue);
                this.issueDataController.download(issue, source.getId());
            }
        }
    }

    @Override
    public void onDeleteClicked(IssueKiosk issue)
    {
        // The stat is recorded before the delete request goes to the controller.
        KioskStats.getInstance(getActivity()).trackIssueRemove(getActivity(), issue);
        this.issueDataController.deleteZaves(issue);
    }

    @Override
    public void showInfoDialog(int viewId, String title, String message, SimpleQuestionListener listener)
    {
        // Skipped while detached, because getActivity and getString need an attached fragment; the
        // dialog's data argument is null.
        if (isAdded())
            DialogUtils.showSimpleQuestionDial(this.getActivity(), viewId, title, message, getString(android.R.string.yes), getString(android.R.string.no), listener, null);
    }

    /**
     * Listener implemented by the hosting activity.
     */
    public interface IssueFragmentListener
    {
        /**
         * Called when the shortcut button is clicked.
         * 
         * @param id
         *            Index of the matching navigation item, or -1 if none matches.
         */
        public void onShortcutButtonClicked(int id);
    }
}
