/*
 * Builds one grid cell sized from layout dimensions, taller when vertical covers are configured,
 * and forwards a click on the cell to the inherited listener with the bound issue. The cover size
 * sits in a static field that each construction overwrites. Every cell therefore reports the size
 * computed by the most recently built one.
 */
package com.ralvavan.dp.template.kiosk.ui.gridview;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;

import com.ralvavan.dp.template.kiosk.support.KioskConfig;
import com.ralvavan.dp.template.kiosk.ui.IssueView;
import com.moosepeterson.wrpdbtj.R;

/**
 * View of one cell in the grid view.
 */
public class IssueGridCellView extends IssueView {

    private static Point coverSize;

    /**
     * Initializes a new {@link IssueGridCellView}.
     *
     * @param context The context to use.
     */
    public IssueGridCellView(Context context) {
        super(context);

        boolean useVerticalCover = KioskConfig.isVerticalCoverEnabled(getContext());
        int width =
                getResources().getDimensionPixelSize(R.dimen.grid_issue_layout_width);
        // The height resource is chosen by the vertical-cover setting, while the width is the same
        // for both cover styles.
        int height =
                getResources().getDimensionPixelSize(useVerticalCover ? R.dimen.grid_issue_layout_height_vertical_cover : R.dimen.grid_issue_layout_height_default_cover);

        setLayoutParams(new AbsListView.LayoutParams(width, height));

        coverSize = new Point(width, height);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be unset, in which case a click does nothing.
                if (listener != null) {
                    listener.onIssueClicked(issue);
                }
            }
        });
    }

    @Override
    public int getXMLLayoutId() {
        return R.layout.issue_grid_cell_view;
    }

    @Override
    protected Point getCoverSize() {
        return coverSize;
    }

    /**
     * Only hides: false removes the price and centers the title, while true leaves both as they
     * are, so it cannot undo an earlier false.
     */
    public void setDetailsVisible(boolean detailsVisible) {
        if (!detailsVisible) {
            priceView.setVisibility(View.GONE);
            titleView.setGravity(Gravity.CENTER);
        }
    }
}
