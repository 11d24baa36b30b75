/*
 * Feeds issue pages to a ViewPager and reuses page views through a stack: destroyItem pushes a
 * removed view, and instantiateItem pops one before falling back to a new view. Pages are matched
 * to issues by id rather than by position. After the list changes, getItemPosition can find a
 * page's issue and rebind it with the fresh object, or report POSITION_NONE so the pager drops it.
 */
package com.ralvavan.dp.template.kiosk.ui.pageview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.ui.IssueView;

import java.util.List;
import java.util.Stack;

/**
 * Adapter for the page view.
 */
public class IssuePagerAdapter extends PagerAdapter {

    private Context context;
    private List<IssueKiosk> issues;
    private IssueView.IssueListener issueViewListener;
    /**
     * Holds only detached views; a popped view is given the listener, re-added and rebound before
     * use.
     */
    protected Stack<IssuePageCellView> recycledViews;

    public IssuePagerAdapter(Context context, List<IssueKiosk> issues) {
        super();
        this.context = context;
        this.issues = issues;
        this.recycledViews = new Stack<IssuePageCellView>();
    }

    public void setIssueViewListener(IssueView.IssueListener issueViewListener) {
        this.issueViewListener = issueViewListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        IssueKiosk issue = issues.get(position);
        IssuePageCellView view = obtainPageView(this.context);

        // We add page number in the tag.
        view.setTag(position);

        container.addView(view);
        view.bindIssue(issue);

        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        IssueView view = (IssueView) object;
        IssueKiosk issue = view.getIssue();

        int findIndex = POSITION_NONE;

        // Scans the whole list, so if several issues share an id the last index wins.
        for (int i = 0; i< issues.size(); i++) {
            IssueKiosk currentIssue = issues.get(i);
            if (currentIssue.getId().contentEquals(issue.getId())) {
                findIndex = i;
            }
        }

        if (findIndex != POSITION_NONE) {
            IssueKiosk findIssue = issues.get(findIndex);
            if (findIssue.getId().contentEquals(issue.getId())) {
                view.bindIssue(findIssue);
            }
        }
        // POSITION_NONE when the id is gone from the list, which tells the pager to destroy this
        // page.
        return findIndex;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager pager = (ViewPager) container;
        IssuePageCellView view = (IssuePageCellView) object;
        recycledViews.push(view);
        pager.removeView(view);
    }

    @Override
    public int getCount() {
        return issues.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        IssueKiosk first = ((IssueView) object).getIssue();
        IssueKiosk second = ((IssueView) view).getIssue();

        // A page belongs to an object when both carry issues with the same id; the pair the pager
        // creates always matches, because instantiateItem returns the view itself.
        return first.getId().contentEquals(second.getId());
    }

    private IssuePageCellView obtainPageView(final Context context) {
        final IssuePageCellView view = recycledViews.isEmpty() ? new IssuePageCellView(context) : recycledViews.pop();
        // Reapplied on every reuse, so recycled views pick up a listener set after they were
        // built.
        view.setIssueViewListener(this.issueViewListener);
        return view;
    }
}
