/*
 * Builds one pager page for an issue and lets its cover images keep their aspect ratio. When
 * configured, it fills the date line with the issue's subtitle metadata. The cover size is derived
 * from the screen.
 */
package com.ralvavan.dp.template.kiosk.ui.pageview;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.support.KioskConfig;
import com.ralvavan.dp.template.kiosk.ui.IssueView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.moosepeterson.wrpdbtj.R;

/**
 * View of one cell in the page view.
 */
public class IssuePageCellView extends IssueView {

    /**
     * Initializes a new {@link IssuePageCellView}.
     *
     * @param context The context to use.
     */
    public IssuePageCellView(Context context) {
        super(context);
        // Adjusting view bounds lets each cover image take its drawable's aspect ratio.
        coverView.getAsyncImageView().setAdjustViewBounds(true);
        coverView.getDefaultImageView().setAdjustViewBounds(true);
    }

    @Override
    public int getXMLLayoutId() {
        return R.layout.issue_page_cell_view;
    }

    @Override
    public void bindIssue(IssueKiosk issue) {
        super.bindIssue(issue);
        if (KioskConfig.isSubtitleEnabled(getContext())) {
            dateView.setText(String.valueOf(this.issue.getMetaDatas().get("subtitle")));
        }
    }

    @Override
    protected Point getCoverSize() {
        // Default 600 by 750 pixels, a 4:5 ratio, kept whenever the computed width is 600 or less.
        Point viewSize = new Point(600, 750);

        Point screenSize = DeviceUtils.getDisplaySize(getContext());
        // The shorter screen side less 15 dp on each side, so the result is the same in either
        // orientation.
        int width = Math.min(screenSize.x, screenSize.y) - 2 * Pixels.convertDipsToPixels(getContext(), 15);
        if (width > 600) {
            // Keeps the 4:5 ratio with rounding: width 720 gives 750 / 600 × 720 + 0.5 = 900.5,
            // truncated to 900.
            int height = (int) (750 * (1/600.0f) * width + 0.5f);
            viewSize.set(width, height);
        }

        return viewSize;
    }
}
