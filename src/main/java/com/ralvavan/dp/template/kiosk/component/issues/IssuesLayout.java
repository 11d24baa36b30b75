/*
 * Builds, in code, a panel with two alternatives: the issue content and a centred message shown
 * when there are no issues. The content holds a ListIssueViewSwitcher with an error banner laid
 * over it and a display-mode button on top. setIssues refills the single list given to the
 * switcher at construction, refreshes the switcher and then shows exactly one of the two
 * alternatives. Display modes 20 and 21 match switcher children 0 and 1; setDisplayMode, saveState
 * and restoreState translate between them, and library mode hides the mode button.
 */
package com.ralvavan.dp.template.kiosk.component.issues;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.controller.IssueEvents;
import com.ralvavan.dp.template.kiosk.ui.IssueView;
import com.ralvavan.dp.template.kiosk.ui.ListIssueViewSwitcher;
import com.ralvavan.dp.template.kiosk.widget.DisplayModeButton;
import com.ralvavan.dp.template.kiosk.widget.ErrorView;
import com.ralvavan.dp.template.kiosk.widget.actionbar.KioskActionTab;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.moosepeterson.wrpdbtj.R;

import java.util.ArrayList;
import java.util.List;

public class IssuesLayout extends LinearLayout
{
    private IssueEvents.SectionType mode;
    private FrameLayout contentLayout;
    private ListIssueViewSwitcher viewSwitcher;
    private ErrorView errorView;
    private LinearLayout emptyLayout;
    private TextView emptyMessageView;
    /**
     * Created once in initViews and handed to the switcher; setIssues changes its contents but
     * never replaces the list.
     */
    private List<IssueKiosk> issues;
    private DisplayModeButton displayModeButton;

    /**
     * Constructor.
     * @param context The current context.
     * @param mode The Library Fragment mode.
     * @param issueListener The issue listener.
     */
    public IssuesLayout(Context context, IssueEvents.SectionType mode, IssueView.IssueListener issueListener)
    {
        super(context);

        this.mode = mode;

        initViews(issueListener);
    }


    /**
     * Setup all views for the Library Fragment.
     */
    private void initViews(IssueView.IssueListener issueListener)
    {
        issues = new ArrayList<IssueKiosk>();

        // Content layout
        contentLayout = new FrameLayout(getContext());
        // Weight 1 gives the content the remaining space beside the empty layout, and only one of
        // the two is visible at a time.
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        displayModeButton = new DisplayModeButton(getContext());
        FrameLayout.LayoutParams displayModeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, KioskActionTab.HEIGHT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        displayModeButton.setLayoutParams(displayModeParams);
        // Starts at mode 20 until restoreState or a user choice changes it.
        displayModeButton.setSelectedDisplayMode(20);
        
        FrameLayout issuesContainer = new FrameLayout(getContext());
        issuesContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // Receives the same list instance that setIssues later refills.
        viewSwitcher = new ListIssueViewSwitcher(getContext(), issues, issueListener, mode);
        viewSwitcher.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        errorView = new ErrorView(getContext());
        FrameLayout.LayoutParams errorViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(getContext(), 46));
        errorViewParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Places the 46dp-high banner just below the mode button's strip, with a 6dp gap.
        errorViewParams.topMargin = KioskActionTab.HEIGHT + Pixels.convertDipsToPixels(getContext(), 6);
        errorView.setLayoutParams(errorViewParams);

        issuesContainer.addView(viewSwitcher);
        issuesContainer.addView(errorView);
        
        contentLayout.addView(issuesContainer);
        // Added after the issues container, so the mode button is drawn above the list and the
        // banner.
        contentLayout.addView(displayModeButton);
        
        // Hide error view.
        errorView.getAnimatedLayoutController().hideWithoutAnimation();

        // Empty layout
        emptyLayout = new LinearLayout(getContext());
        emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyLayout.setGravity(Gravity.CENTER);

        int maxLabelWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        // Phones use the full width; other device types cap the message at 450dp.
        if (DeviceUtils.getDeviceType(getContext()) != DeviceUtils.DeviceType.PHONE)
            maxLabelWidth = Pixels.convertDipsToPixels(getContext(), 450);

        emptyMessageView = new TextView(getContext());
        LinearLayout.LayoutParams emptyMessageViewParams = new LinearLayout.LayoutParams(maxLabelWidth, LayoutParams.WRAP_CONTENT);
        int padding30px = Pixels.convertDipsToPixels(getContext(), 30);
        emptyMessageViewParams.setMargins(padding30px, padding30px, padding30px, padding30px);
        emptyMessageView.setLayoutParams(emptyMessageViewParams);
        emptyMessageView.setTextSize(20);
        emptyMessageView.setTypeface(Typeface.DEFAULT_BOLD);
        emptyMessageView.setTextColor(getResources().getColor(R.color.afdptek_public_text_issue));
        emptyMessageView.setGravity(Gravity.CENTER);
        emptyMessageView.setBackgroundResource(R.drawable.library_text_background);
        emptyMessageView.setPadding(padding30px, padding30px, padding30px, padding30px);

        emptyLayout.addView(emptyMessageView);

        addView(contentLayout);
        addView(emptyLayout);

        if (mode == IssueEvents.SectionType.LIBRARY)
            displayModeButton.setVisibility(View.GONE);
    }


    /**
     * Store current IssueLayout state in the given bundle.
     * 
     * @param outState
     *            The bundle to write current IssueViewSwitcher's display mode.
     */
    public void saveState(Bundle outState)
    {
        // Stores the switcher's child index, not the 20 or 21 mode value.
        outState.putInt("view_switcher_displayed_child", viewSwitcher.getDisplayedChild());
    }


    /**
     * Restore previously saved IssueLayout's state.
     * 
     * @param savedInstanceState
     *            The bundle holding the saved display mode, may be null.
     */
    public void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
            if (savedInstanceState.containsKey("view_switcher_displayed_child"))
            {
                viewSwitcher.setDisplayedChild(savedInstanceState.getInt("view_switcher_displayed_child"));
                // A saved 1 selects mode 21; any other saved index selects 20, while the switcher
                // still shows that index.
                if (savedInstanceState.getInt("view_switcher_displayed_child") == 1)
                    displayModeButton.setSelectedDisplayMode(21);
                else
                    displayModeButton.setSelectedDisplayMode(20);
            }
    }


    /**
     * Helper. Sets message when issue list is empty.
     * 
     * @param message
     *            Message text.
     */
    public void setEmptyMessage(String message)
    {
        emptyMessageView.setText(message);
    }


    public void setIssues(List<IssueKiosk> kioskIssues)
    {
        issues.clear();
        issues.addAll(kioskIssues);
        // The list is refilled in place before the refresh, so the switcher sees the new contents.
        viewSwitcher.refresh(-1);

        updateVisibility();
    }


    public void updateVisibility()
    {
        // Zero issues shows only the empty message; one or more shows only the content.
        if (issues.size() == 0)
        {
            showEmptyState();
        }
        else
        {
            showIssueList();
        }
    }


    private void showEmptyState()
    {
        contentLayout.setVisibility(GONE);
        emptyLayout.setVisibility(VISIBLE);
    }


    private void showIssueList()
    {
        contentLayout.setVisibility(VISIBLE);
        emptyLayout.setVisibility(GONE);
    }
    
    public void setDisplayMode(int displayMode)
    {
    	// Values other than 20 and 21 are ignored, and a mode that is already shown causes no
    	// switch.
    	if (displayMode == 21 && viewSwitcher.getDisplayedChild() != 1)       	
    		viewSwitcher.setDisplayedChild(1);    	
    	else if (displayMode == 20 && viewSwitcher.getDisplayedChild() != 0)
    		viewSwitcher.setDisplayedChild(0);
    }
    
    public void setAnimationErrorView(boolean animated)
    {
    	errorView.setAnimationEnable(animated);
    }

	public DisplayModeButton getDisplayModeButton() 
	{
		return displayModeButton;
	}
}
