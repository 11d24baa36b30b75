/*
 * Stand-in for the ViewPager of the Android support library (support-v4 r11 and later): the served
 * support-v4 r7 lacks ViewPager.PageTransformer and setPageTransformer. This small pager takes the
 * place of r7's class of the same name and has only the members the project calls: adapter pages,
 * swipe and fling paging, the offscreen page limit, the page-change listener and a page transformer
 * applied while scrolling. r7 stays for the rest (PagerAdapter among them).
 */
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends ViewGroup {

    /**
     * Told of page scrolls and selections.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Changes a page's look from its position relative to the current page (-1 left, 0 current,
     * 1 right).
     */
    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static class ItemInfo {
        Object object;
        int position;
    }

    private final List<ItemInfo> items = new ArrayList<ItemInfo>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private PageTransformer transformer;
    private int currentItem;
    private int offscreenLimit = 1;
    private VelocityTracker velocityTracker;
    private float downX;
    private float lastX;
    private boolean dragging;
    private int scrollState = SCROLL_STATE_IDLE;

    public ViewPager(Context context) {
        super(context);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.startUpdate(this);
            for (ItemInfo item : items) adapter.destroyItem(this, item.position, item.object);
            adapter.finishUpdate(this);
            items.clear();
        }
        adapter = newAdapter;
        currentItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * reverseDrawingOrder is ignored here and children keep their order. The support library's
     * ViewPager uses it to set whether pages are drawn in reverse order.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Always asks for a smooth scroll here. The support library's ViewPager jumps without
     * animation when this is called before its first layout.
     */
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        int target = item * getPageWidth();
        if (smoothScroll && getWidth() > 0) {
            // The settle takes a fixed 300 ms here. The support library's ViewPager works the
            // duration out from the distance and the fling velocity.
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 300);
            setScrollState(SCROLL_STATE_SETTLING);
            postInvalidateOnAnimation();
        } else {
            scroller.abortAnimation();
            scrollTo(target, 0);
        }
        if (changed && listener != null) listener.onPageSelected(item);
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo item : items) if (item.position == position) return item;
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo item : items) if (adapter.isViewFromObject(child, item.object)) return item;
        return null;
    }

    private void dataSetChanged() {
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo item = items.get(i);
            int position = adapter.getItemPosition(item.object);
            if (position == PagerAdapter.POSITION_UNCHANGED) continue;
            if (position == PagerAdapter.POSITION_NONE) {
                items.remove(i);
                adapter.destroyItem(this, item.position, item.object);
            } else {
                item.position = position;
            }
        }
        adapter.finishUpdate(this);
        int count = adapter.getCount();
        if (currentItem >= count) currentItem = Math.max(0, count - 1);
        populate();
        scrollTo(currentItem * getPageWidth(), 0);
        requestLayout();
    }

    private void populate() {
        if (adapter == null) return;
        int count = adapter.getCount();
        int start = Math.max(0, currentItem - offscreenLimit);
        int end = Math.min(count - 1, currentItem + offscreenLimit);
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo item = items.get(i);
            if (item.position < start || item.position > end) {
                items.remove(i);
                adapter.destroyItem(this, item.position, item.object);
            }
        }
        for (int position = start; position <= end; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo item = new ItemInfo();
                item.position = position;
                item.object = adapter.instantiateItem(this, position);
                items.add(item);
            }
        }
        ItemInfo current = infoForPosition(currentItem);
        adapter.setPrimaryItem(this, currentItem, current == null ? null : current.object);
        adapter.finishUpdate(this);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int childWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(childWidth, childHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scroller.abortAnimation();
        scrollTo(currentItem * getPageWidth(), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageWidth = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo item = adapter == null ? null : infoForChild(child);
            if (item == null) continue;
            int left = getPaddingLeft() + item.position * pageWidth;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        applyTransformer();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int pageWidth = getPageWidth();
        if (pageWidth > 0 && listener != null) {
            int position = l / pageWidth;
            int offsetPixels = l - position * pageWidth;
            listener.onPageScrolled(position, offsetPixels / (float) pageWidth, offsetPixels);
        }
        applyTransformer();
    }

    private void applyTransformer() {
        int pageWidth = getPageWidth();
        if (transformer == null || pageWidth <= 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            transformer.transformPage(child, (child.getLeft() - getPaddingLeft() - getScrollX()) / (float) pageWidth);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    private void setScrollState(int state) {
        if (scrollState == state) return;
        scrollState = state;
        if (listener != null) listener.onPageScrollStateChanged(state);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance starts a drag here. The support library's ViewPager
                // also requires the move to be clearly more horizontal than vertical before it
                // intercepts.
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = event.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getCount() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                downX = lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) dragging = true;
                if (dragging) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                    int max = (adapter.getCount() - 1) * getPageWidth();
                    int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - event.getX()));
                    scrollTo(x, 0);
                }
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                int pageWidth = Math.max(1, getPageWidth());
                int target = Math.round(getScrollX() / (float) pageWidth);
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    target = velocity < 0 ? (getScrollX() / pageWidth) + 1 : getScrollX() / pageWidth;
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                setCurrentItem(target, true);
                break;
            default:
                break;
        }
        return true;
    }
}
