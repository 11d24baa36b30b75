/*
 * Shows a document's pages one at a time, keeping at most two page frames: the current one and the
 * one just left, which is hidden and paused. goToPage either reuses that cached frame or builds a
 * new one, with a LayoutContainer under an overlay. It then releases any older cached page and
 * slides the two frames. The drag callbacks move the current frame and, on release, pick the next
 * page, the previous one, or a snap back. Each container's reflow detector reports reading-motion
 * gestures to onReadingMotionFound, which records a detection; a page change or a tap elsewhere
 * drops it.
 */
package com.ralvavan.dp.reader.engine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.guidednav.ReadingMotionDetection;
import com.ralvavan.dp.reader.guidednav.ReadingMotionDetectorListener;
import com.ralvavan.dp.reader.guidednav.ReadingMotionNavigationListener;
import com.ralvavan.dp.reader.guidednav.ReadingMotionNavigator;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.reflow.ReflowDetector;
import com.ralvavan.dp.reader.reflow.ReflowHighlighter;
import com.ralvavan.dp.reader.reflow.ReflowNavigator;
import com.ralvavan.dp.reader.engine.navigation.overlay.AbsLayoutPagerPageOverlay;
import com.ralvavan.dp.reader.engine.navigation.overlay.DefaultLayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.engine.navigation.overlay.LayoutPagerPageOverlayFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementActionListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;

import java.util.List;

/**
 * The reader's view of a document: the pages of its best layout, one at a time, fitted to the
 * view, across its articles; a horizontal swipe or fling shows the next or previous page.
 */
public class ReaderView extends EventWellLayout {

    /**
     * Told of a single tap on the page that no layout element or reading motion took.
     */
    public interface OnPageTapListener {
        void onPageTap(Constants.Point screenPoint);
    }

    private final AVEDocument document;
    private final List<Page> pages;
    private final GlobalListener globalListener = new GlobalListener();
    private final LayoutPagerPageOverlayFactory overlayFactory = new DefaultLayoutPagerPageOverlayFactory();
    private LayoutElementActionListener actionListener;
    private OnPageTapListener pageTapListener;
    /**
     * The page shown. goToPage sets its frame, container and overlay together.
     */
    private FrameLayout currentFrame;
    private LayoutContainer currentContainer;
    private AbsLayoutPagerPageOverlay currentOverlay;
    /**
     * Stays -1 until the first goToPage, so that call passes the same-index check for any valid
     * index.
     */
    private int currentIndex = -1;
    /**
     * The page left last, kept hidden and paused. A null previousFrame means no page is cached;
     * previousIndex may then still hold an old index.
     */
    private FrameLayout previousFrame;
    private LayoutContainer previousContainer;
    private AbsLayoutPagerPageOverlay previousOverlay;
    private int previousIndex = -1;
    private final ReadingMotionNavigator readingMotionNavigator = new ReadingMotionNavigator();
    private final ReflowHighlighter reflowHighlighter = new ReflowHighlighter();
    private ReadingMotionDetectorListener detectorListener;
    private ReflowNavigator reflowNavigator;
    /**
     * Non-null while a reading motion is selected; loseReadingMotion clears it and tells the
     * detector listener.
     */
    private ReadingMotionDetection detection;
    /**
     * Every container built in goToPage gets this listener, so gestures from any page reach
     * onReadingMotionFound.
     */
    private final ReflowDetector.ReadingMotionGestureListener motionGestureListener = new ReflowDetector.ReadingMotionGestureListener() {
        @Override
        public void onReadingMotionGesture(LayoutContainer container, ReadingMotion motion, Constants.Point screenPoint, GestureListener.GestureType type) {
            onReadingMotionFound(container, motion, screenPoint, type);
        }
    };

    public ReaderView(Context context, AVEDocument document) {
        super(context);
        this.document = document;
        // The page list is built once, for the layout chosen here.
        LayoutDescription layout = document.getBestLayout(context);
        pages = document.getPages(layout);
    }

    public AVEDocument getAVEDocument() {
        return document;
    }

    public GlobalListener getGlobalListener() {
        return globalListener;
    }

    @Override
    public LayoutContainer getCurrentLayoutContainer() {
        return currentContainer;
    }

    public void setActionListener(LayoutElementActionListener actionListener) {
        this.actionListener = actionListener;
        if (currentContainer != null) currentContainer.setActionListener(actionListener);
    }

    public void setOnPageTapListener(OnPageTapListener listener) {
        pageTapListener = listener;
    }

    /**
     * @return the pages shown, in reading order
     */
    public List<Page> getPages() {
        return pages;
    }

    public int getCurrentPageIndex() {
        return currentIndex;
    }

    /**
     * Shows the page of the article.
     */
    public void goToPage(int articleIndex, int pageIndex, boolean animated) {
        // Linear search; if no page matches the article and page pair, nothing changes.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getArticleIndex() == articleIndex && pages.get(i).getIndexInArticle() == pageIndex) {
                goToPage(i, animated);
                return;
            }
        }
    }

    /**
     * Shows the page at that index in reading order.
     */
    public void goToPage(int index, boolean animated) {
        // An index out of range, or the one already shown, is ignored.
        if (index < 0 || index >= pages.size() || index == currentIndex) return;
        final FrameLayout oldFrame = currentFrame;
        final LayoutContainer oldContainer = currentContainer;
        final AbsLayoutPagerPageOverlay oldOverlay = currentOverlay;
        int oldIndex = currentIndex;
        boolean forward = index > currentIndex;
        // Reuse only when going straight back. For example, 4 → 5 → 4 reuses page 4's frame, but 4
        // → 5 → 6 builds page 6 anew.
        boolean cached = index == previousIndex && previousFrame != null;
        Page page = pages.get(index);
        currentIndex = index;
        if (cached) {
            currentFrame = previousFrame;
            currentContainer = previousContainer;
            currentOverlay = previousOverlay;
            // The cached frame now belongs to the current page, so the release of the previous
            // page below must not remove it.
            previousFrame = null;
            // A slide-out still running on this frame would hide it when it ends, so it is
            // cancelled.
            currentFrame.animate().cancel();
            currentFrame.setVisibility(VISIBLE);
            currentFrame.bringToFront();
            currentContainer.resumeContent();
        } else {
            currentFrame = new FrameLayout(getContext());
            currentContainer = new LayoutContainer(getContext(), page);
            currentContainer.setActionListener(actionListener);
            currentContainer.getReflowDetector().setListener(motionGestureListener);
            // The container is added before the overlay, so the overlay draws on top.
            currentFrame.addView(currentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            currentOverlay = overlayFactory.create(getContext(), page);
            currentFrame.addView(currentOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(currentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // A detection belongs to the page being left.
        if (detection != null) loseReadingMotion();
        readingMotionNavigator.stop();
        if (oldFrame != null) {
            // The page left is kept, paused, so that going back to it finds its elements as they were.
            oldContainer.pauseContent();
            // Only one page is cached: after 4 → 5 → 6, page 4 is released here and page 5 becomes
            // the cached one.
            if (previousFrame != null) removePage(previousFrame, previousContainer, previousOverlay);
            previousFrame = oldFrame;
            previousContainer = oldContainer;
            previousOverlay = oldOverlay;
            previousIndex = oldIndex;
            // Right-to-left mode flips the direction. Forward in left-to-right with a width of
            // 1080: the new frame starts at 1080 and slides to 0, while the old one slides to
            // -1080.
            float direction = (forward ^ document.isRightToLeftMode()) ? 1 : -1;
            // Before the view has a width there is nothing to slide, so the switch is immediate.
            if (animated && getWidth() > 0) {
                currentFrame.setTranslationX(direction * getWidth());
                currentFrame.animate().translationX(0).setDuration(250).setListener(null);
                oldFrame.animate().translationX(-direction * getWidth()).setDuration(250).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A quick return to this page may already have made it current again by
                        // the time the slide ends.
                        if (oldFrame != currentFrame) oldFrame.setVisibility(GONE);
                    }
                });
            } else {
                currentFrame.setTranslationX(0);
                oldFrame.setVisibility(GONE);
            }
        }
        // Listeners get the article index and the page's index in its article, not the
        // reading-order index.
        globalListener.notifyPageChanged(currentContainer, page.getArticleIndex(), page.getIndexInArticle());
    }

    private void removePage(FrameLayout frame, LayoutContainer container, AbsLayoutPagerPageOverlay overlay) {
        // Elements are unloaded by the container's release before the frame leaves the view tree.
        overlay.recycle();
        container.release();
        removeView(frame);
    }

    /**
     * Zooms the page shown to the scale, centred on the rectangle (content at scale 1).
     */
    public void zoomToRect(Constants.Rect rect, double scale) {
        if (currentContainer != null) currentContainer.getAnimationsManager().animateZoomToRect(rect, (float) scale);
    }

    @Override
    public void onPageDrag(float dx) {
        // A finger moving left (dx < 0) heads towards the next page in left-to-right mode;
        // right-to-left reverses it.
        boolean towardsNext = (dx < 0) ^ document.isRightToLeftMode();
        boolean hasPage = towardsNext ? currentIndex < pages.size() - 1 : currentIndex > 0;
        // With no page on that side, the frame follows a quarter of the drag; for example, dx of
        // -200 on the last page gives -50.
        if (currentFrame != null) currentFrame.setTranslationX(hasPage ? dx : dx / 4);
    }

    @Override
    public void onPageDragEnd(float velocityX) {
        if (currentFrame == null) return;
        float dx = currentFrame.getTranslationX();
        // A fling faster than 500 decides by its sign. Otherwise a drag past a quarter of the
        // width decides by its direction, else 0 snaps back. Width 1080 with a slow drag of -300
        // (past 270) goes to the next page.
        float swipe = Math.abs(velocityX) > 500 ? velocityX : (Math.abs(dx) > getWidth() / 4f ? dx : 0);
        boolean towardsNext = (swipe < 0) ^ document.isRightToLeftMode();
        int target = swipe == 0 ? currentIndex : towardsNext ? currentIndex + 1 : currentIndex - 1;
        if (target != currentIndex && target >= 0 && target < pages.size()) {
            // The dragged frame is put back at 0 so that its slide-out in goToPage starts from
            // there.
            currentFrame.setTranslationX(0);
            goToPage(target, true);
        } else {
            // No page that way, or too short a drag: the frame slides back.
            currentFrame.animate().translationX(0).setDuration(200).setListener(null);
        }
    }

    @Override
    public void onSingleTap(Constants.Point screenPoint) {
        // A tap on a reading-motion zone is left to the reflow detector; only other taps drop the
        // detection and reach the tap listener.
        boolean onMotion = currentContainer != null && currentContainer.findReadingMotionAt(screenPoint) != null;
        if (detection != null && !onMotion) loseReadingMotion();
        if (pageTapListener != null && !onMotion) pageTapListener.onPageTap(screenPoint);
    }

    public void setOnReadingMotionDetectorListener(ReadingMotionDetectorListener listener) {
        detectorListener = listener;
    }

    public void setOnReadingMotionNavigationListener(ReadingMotionNavigationListener listener) {
        readingMotionNavigator.setListener(listener);
    }

    public void setOnReadingMotionNavigationListenerReflow(ReflowNavigator reflowNavigator) {
        this.reflowNavigator = reflowNavigator;
    }

    public ReadingMotionNavigator getReadingMotionNavigator() {
        return readingMotionNavigator;
    }

    /**
     * A gesture over a reading motion: its zone under the point is highlighted and reported to
     * the detector listener (a long press silently).
     */
    private void onReadingMotionFound(LayoutContainer container, ReadingMotion motion, Constants.Point screenPoint, GestureListener.GestureType type) {
        ReadingZone zone = null;
        // Page fractions, the same space as the zones' rectangles.
        Constants.Point relative = container.toRelativePoint(screenPoint);
        // If zones overlap, the last one containing the point wins; zone stays null if none does.
        for (ReadingZone candidate : motion.getReadingZones()) {
            if (candidate.getZone().contains(relative)) zone = candidate;
        }
        // The last argument marks a long press.
        detection = new ReadingMotionDetection(container, motion, zone, screenPoint, type == GestureListener.GestureType.LongPress);
        reflowHighlighter.setContainer(container);
        reflowHighlighter.setTouchPoint(relative);
        reflowHighlighter.highlight(container, motion);
        if (detectorListener != null) detectorListener.onDetectedRM(this, detection);
    }

    private void loseReadingMotion() {
        detection = null;
        if (detectorListener != null) detectorListener.onDetectorRMLost(this);
    }

    /**
     * @return the screen point at the centre of a zone of the page shown
     */
    public Constants.Point getScreenPointOf(ReadingZone zone) {
        // The zone's centre is taken in page fractions, then mapped through the current
        // container's zoom and scroll. A page must be shown.
        Constants.Rect rect = zone.getZone();
        return currentContainer.toScreenPoint(new Constants.Point(rect.origin.x + rect.size.width / 2, rect.origin.y + rect.size.height / 2));
    }

    /**
     * Ends the guided navigation: the page shows whole again.
     */
    public void stopGuidedNavigation() {
        readingMotionNavigator.stop();
        // An alpha of 0 stops the container drawing its highlight rectangles.
        if (currentContainer != null) currentContainer.setSceneAlphaHighlight(0);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        globalListener.notifyConfigurationChanged(configuration);
    }

    /**
     * Releases the page shown.
     */
    public void release() {
        // The cached page is released as well as the shown one.
        if (currentContainer != null) removePage(currentFrame, currentContainer, currentOverlay);
        if (previousFrame != null) removePage(previousFrame, previousContainer, previousOverlay);
        previousFrame = null;
        currentContainer = null;
        currentFrame = null;
    }
}
