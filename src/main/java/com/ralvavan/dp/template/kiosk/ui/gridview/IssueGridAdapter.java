/*
 * Supplies grid cells for a list of issues, either building an IssueGridCellView for a position or
 * reusing a recycled one, then binding the issue at that position to it. The list is held by
 * reference, so size and item lookups reflect whatever the list holds at call time. The display
 * mode and listener are applied only when a cell is first built, so setIssueViewListener must run
 * before cells are created for the listener to reach them.
 */
package com.ralvavan.dp.template.kiosk.ui.gridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.controller.KioskController;
import com.ralvavan.dp.template.kiosk.ui.IssueView;
import com.ralvavan.dp.template.kiosk.widget.actionbar.KioskActionTab;

import java.util.List;

/**
 * Adapter for the grid view.
 */
public class IssueGridAdapter extends BaseAdapter {

    /**
     * Item lookups index this list directly, so a position outside its size throws.
     */
    private List<IssueKiosk> issues;
    private Context context;
    private IssueView.IssueListener issueViewListener;
    private KioskController.Mode displayMode;

    /**
     * Initializes a new {@link IssueGridAdapter}.
     */
    public IssueGridAdapter(Context context, List<IssueKiosk> issues, KioskController.Mode displayMode) {
        super();
        this.displayMode = displayMode;
        this.context = context;
        this.issues = issues;
    }

    /**
     * Set the issue view listener.
     *
     * @param issueViewListener The listener.
     */
    public void setIssueViewListener(IssueView.IssueListener issueViewListener) {
        this.issueViewListener = issueViewListener;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IssueGridCellView view;
        // A reused view keeps the mode, listener and padding it was built with; only the bound
        // issue changes below.
        if (convertView == null || !(convertView instanceof IssueView)) {
            view = new IssueGridCellView(this.context);
            view.setClickable(false);
            // Price and title keep their default layout in every mode except LIBRARY.
            view.setDetailsVisible(this.displayMode != KioskController.Mode.LIBRARY);
            view.setIssueViewListener(this.issueViewListener);
            view.setPadding(0, KioskActionTab.topPadding, 0, 0);
        } else {
            view = (IssueGridCellView) convertView;
        }

        view.bindIssue(this.issues.get(position));

        return view;
    }

    @Override
    public int getCount() {
        return this.issues.size();
    }

    @Override
    public Object getItem(int position) {
        return this.issues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the issue's hashCode, so two issues with equal hash codes share an id.
        return this.issues.get(position).hashCode();
    }
}
