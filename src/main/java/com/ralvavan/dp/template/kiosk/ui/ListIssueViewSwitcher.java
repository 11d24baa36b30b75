package com.ralvavan.dp.template.kiosk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.controller.IssueEvents;
import com.ralvavan.dp.template.kiosk.controller.IssueSelectionStore;
import com.ralvavan.dp.template.kiosk.support.KioskConfig;
import com.ralvavan.dp.template.kiosk.ui.gridview.IssueGridAdapter;
import com.ralvavan.dp.template.kiosk.ui.pageview.IssuePagerAdapter;
import com.ralvavan.dp.template.kiosk.widget.actionbar.KioskActionTab;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.viewpager.transformer.ZoomOutPageTransformer;
import com.moosepeterson.wrpdbtj.R;

import java.util.List;

/**
 * The switcher view contains a grid view and a view pager.
 */
@SuppressLint("ViewConstructor")
public class ListIssueViewSwitcher extends ViewSwitcher implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private GridView gridView;

    private IssueGridAdapter gridAdapter;
    private IssuePagerAdapter pagerAdapter;

    private List<IssueKiosk> issues;

    /**
     * Both adapters share the same issue list, so changes to it appear in grid and pager after
     * refresh.
     */
    public ListIssueViewSwitcher(Context context, List<IssueKiosk> issues, IssueView.IssueListener vListener, IssueEvents.ItemCallback iCallback) {
        super(context);

        this.issues = issues;

        gridAdapter = new IssueGridAdapter(context, this.issues, iCallback);
        gridAdapter.setIssueViewListener(vListener);

        gridView = new GridView(context);
        gridView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setFastScrollEnabled(true);
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setSelector(android.R.color.transparent);
        gridView.setScrollbarFadingEnabled(context.getString(R.string.afdptek_public_scrollbars_fading_enable).equalsIgnoreCase("true"));
        gridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.grid_issue_layout_width));
        gridView.setMinimumHeight(getResources().getDimensionPixelSize(KioskConfig.isVerticalCover(getContext()) ? R.dimen.grid_issue_layout_height_vertical_cover : R.dimen.grid_issue_layout_height_default_cover));
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER);
        gridView.setVerticalSpacing(Pixels.convertDipsToPixels(getContext(), 16));
        gridView.setAdapter(gridAdapter);
        gridView.setClipToPadding(false);
        gridView.setPadding(Pixels.convertDipsToPixels(getContext(), 4), Pixels.convertDipsToPixels(getContext(), 32),
                Pixels.convertDipsToPixels(getContext(), 4), Pixels.convertDipsToPixels(getContext(), 32));

        pagerAdapter = new IssuePagerAdapter(context, this.issues);
        pagerAdapter.setIssueViewListener(vListener);

        pager = new ViewPager(context);

        pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        pager.setBackgroundColor(Color.TRANSPARENT);
        // Keeps two pages on each side alive, which lets the zoom-out transformer show neighbours
        // without rebuilding them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // Top padding keeps pager content below the action bar height.
        pager.setPadding(0, KioskActionTab.actionBarHeight, 0, 0);
        pager.setPageTransformer(true, new ZoomOutPageTransformer());
        // The grid is child 0 and the pager child 1; ViewSwitcher shows the first child by
        // default.
        addView(gridView, 0);
        addView(pager, 1);

        setInAnimation(context, android.R.anim.fade_in);
        setOutAnimation(context, android.R.anim.fade_out);
    }

    /**
     * Refresh the UI
     *
     * @param selectedIndex The selected page
     */
    public void refresh(int selectedIndex) {
        pagerAdapter.notifyDataSetChanged();
        gridAdapter.notifyDataSetChanged();

        // The selectedIndex argument is ignored; the index comes from the selection store, and
        // out-of-range or unchanged values leave the pager as it is.
        int index = IssueSelectionStore.getInstance(getContext()).getSelectedIndex();
        if (index >= 0 && index < pagerAdapter.getCount() && index != pager.getCurrentItem()) {
            pager.setCurrentItem(index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each selected page is saved in the store, which refresh reads back later.
        IssueSelectionStore.getInstance(getContext()).setSelectedIndex(position);
    }
}
