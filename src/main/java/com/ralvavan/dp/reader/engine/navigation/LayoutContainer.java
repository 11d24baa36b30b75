package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementActionListener;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.reflow.ReflowDetector;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The view of one page: its layout elements placed on the page fitted to the view, zoomed (1 to
 * getZoomMax times) and scrolled; it loads its elements when it first gets a size.
 */
public class LayoutContainer extends FrameLayout {

    /**
     * Times the fit-to-view scale; a scale of 1 is the page fitted to the view.
     */
    private static final double ZOOM_MAX = 3;

    Page model;
    private final List<LayoutElement<?>> elements = new ArrayList<LayoutElement<?>>();
    private final AnimationsManager animationsManager;
    private final ReflowDetector reflowDetector = new ReflowDetector();
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PropertyChangeListener loadListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Recounts every description on each change, including descriptions that got no
            // element.
            int loaded = 0;
            for (LayoutElementDescription description : model.getLayoutElements()) {
                if (description.getStatus().getState() == Status.LoadState.Loaded) loaded++;
            }
            model.getStatus().setNbLELoaded(loaded);
        }
    };
    private LayoutElementActionListener actionListener;
    private GestureListener gestureHandler;
    private double scale = 1;
    private double screenFitScale = 1;
    /**
     * -1 means no pinch is running. The first zoom call records the scale, and the end of the
     * interaction or the scale clears it.
     */
    private double scaleAtGestureStart = -1;
    private List<Constants.Rect> highlightRects = new ArrayList<Constants.Rect>();
    private boolean loaded;

    public LayoutContainer(Context context, Page page) {
        super(context);
        model = page;
        animationsManager = new AnimationsManager(this);
        gestureHandler = new LayoutContainerGestureHandler(this);
        setClipChildren(true);
        setWillNotDraw(false);
        highlightPaint.setColor(Color.parseColor("#666666"));
    }

    public Page getPageModel() {
        return model;
    }

    public GestureListener getGestureHandler() {
        return gestureHandler;
    }

    public GestureListener getEventWellListener() {
        return gestureHandler;
    }

    /**
     * Sets what runs the actions of the page's elements.
     */
    public void setActionListener(LayoutElementActionListener actionListener) {
        this.actionListener = actionListener;
        for (LayoutElement<?> element : elements) element.setOnActionListener(actionListener);
    }

    public List<LayoutElement<?>> getLayoutElements() {
        return elements;
    }

    /**
     * @return the elements by id
     */
    public HashMap<String, LayoutElement<?>> getChildrenCollection() {
        HashMap<String, LayoutElement<?>> children = new HashMap<String, LayoutElement<?>>();
        for (LayoutElement<?> element : elements) children.put(element.getLayoutElementDescription().getID(), element);
        return children;
    }

    public AnimationsManager getAnimationsManager() {
        return animationsManager;
    }

    public ReflowDetector getReflowDetector() {
        return reflowDetector;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Constants.Size size = model.getSize();
        // A zero view or page size keeps the previous fit scale and avoids a division by zero.
        if (w == 0 || h == 0 || size.width <= 0 || size.height <= 0) return;
        // The page fits whole: a 1080x1920 view and a 768x1024 page give min(1.406, 1.875) =
        // 1.406, so it fits the width.
        screenFitScale = Math.min(w / size.width, h / size.height);
        if (!loaded) {
            loaded = true;
            // The elements and their content are added during a layout pass: measured now, they are laid out in this one.
            loadElements();
        } else {
            relayoutElements();
        }
        // A new size changes the limits, so the scroll is clamped again.
        scrollContentTo(getScrollX(), getScrollY());
    }

    private void loadElements() {
        for (LayoutElementDescription description : model.getLayoutElements()) {
            LayoutElement<?> element = LayoutElementFactory.create(getContext(), description);
            // A description the factory yields no element for is skipped, with no load listener
            // attached.
            if (element == null) continue;
            description.getStatus().addPropertyChangeListener(Status.Properties.STATE.toString(), loadListener);
            element.setLayoutElementDescription(description);
            element.setOnActionListener(actionListener);
            addView(element);
            element.setLayoutContainerParent(this);
            elements.add(element);
        }
        // Every element loads before any is measured; each is shown and started only after
        // measuring.
        for (LayoutElement<?> element : elements) element.loadContent();
        measureChildren(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        for (LayoutElement<?> element : elements) {
            element.showContent();
            element.startContent();
        }
    }

    /**
     * Pauses the elements' content (the page leaves the screen for a while).
     */
    public void pauseContent() {
        for (LayoutElement<?> element : elements) element.pauseContent();
    }

    /**
     * Resumes the elements' content.
     */
    public void resumeContent() {
        for (LayoutElement<?> element : elements) element.startContent();
    }

    /**
     * Unloads and releases the elements: the page is no longer shown.
     */
    public void release() {
        for (LayoutElement<?> element : elements) {
            // Detached so that later status changes no longer count into this page.
            element.getLayoutElementDescription().getStatus().removePropertyChangeListener(Status.Properties.STATE.toString(), loadListener);
            element.pauseContent();
            element.unloadContent();
            element.releaseContent();
        }
        elements.clear();
        removeAllViews();
        animationsManager.stopPendingAnimations();
    }

    private void relayoutElements() {
        for (LayoutElement<?> element : elements) element.refreshLayout();
    }

    public double getScale() {
        return scale;
    }

    public double getScreenFitScale() {
        return screenFitScale;
    }

    public double getZoomMax() {
        return ZOOM_MAX;
    }

    public boolean isZoomEnabled() {
        return model.getReaderSettings().canZoom();
    }

    /**
     * @return the factor, changed so that the scale it leads to stays between 1 and the maximum
     */
    public double adjustScaleFactor(double factor) {
        // The factor is clamped through the scale it leads to: at 2.5 a factor of 2 targets 3 and
        // returns 1.2.
        double target = Math.max(1, Math.min(ZOOM_MAX, scale * factor));
        return target / scale;
    }

    public double getContentWidth() {
        return model.getSize().width * screenFitScale * scale;
    }

    public double getContentHeight() {
        return model.getSize().height * screenFitScale * scale;
    }

    /**
     * @return the content's rectangle in the container
     */
    public Constants.Rect getBounds() {
        return new Constants.Rect(-getScrollX(), -getScrollY(), getContentWidth(), getContentHeight());
    }

    /**
     * @return the container's rectangle on the screen
     */
    public Constants.Rect getParentBoundsInScreenUpdate() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Constants.Rect(location[0], location[1], getWidth(), getHeight());
    }

    /**
     * @return the page's rectangle in the content at scale 1
     */
    public Constants.Rect getRelativeCurrentPageBoundsInSpread() {
        return new Constants.Rect(0, 0, model.getSize().width * screenFitScale, model.getSize().height * screenFitScale);
    }

    /**
     * @return {min x, max x, min y, max y} of the scroll; a content smaller than the container
     *         stays centred
     */
    int[] getScrollLimits() {
        // A positive extra means the content is smaller than the container on that axis.
        double extraX = getWidth() - getContentWidth();
        double extraY = getHeight() - getContentHeight();
        // Smaller content is held centred by a negative scroll: a width of 1080 with content 900
        // gives -90 for both limits; content 2000 gives 0 to 920.
        int minX = extraX > 0 ? (int) Math.round(-extraX / 2) : 0;
        int maxX = extraX > 0 ? minX : (int) Math.round(-extraX);
        int minY = extraY > 0 ? (int) Math.round(-extraY / 2) : 0;
        int maxY = extraY > 0 ? minY : (int) Math.round(-extraY);
        return new int[] {minX, maxX, minY, maxY};
    }

    /**
     * Scrolls the content to the position, within its limits.
     */
    void scrollContentTo(double x, double y) {
        int[] limits = getScrollLimits();
        // The clamped values are truncated towards zero when cast to int.
        scrollTo((int) Math.max(limits[0], Math.min(limits[1], x)), (int) Math.max(limits[2], Math.min(limits[3], y)));
        updateMarkers();
    }

    /**
     * Runs the enter actions of the markers that came into view, and the leave actions of those
     * that left it.
     */
    private void updateMarkers() {
        // In content coordinates, because the scroll is the content's offset in the view.
        Constants.Rect visible = new Constants.Rect(getScrollX(), getScrollY(), getWidth(), getHeight());
        for (LayoutElement<?> element : elements) {
            if (!(element instanceof LEMarker)) continue;
            LEMarker marker = (LEMarker) element;
            // The state is compared before and after clipping, so the actions run only when
            // visibility changes, not on every scroll.
            boolean wasVisible = marker.hasVisibleArea();
            marker.setClipRects(visible, visible);
            if (wasVisible && !marker.hasVisibleArea()) marker.runLeaveActions();
            if (!wasVisible && marker.hasVisibleArea()) marker.runEnterActions();
        }
    }

    /**
     * Sets the scale and the scroll, then places the elements again.
     */
    void applyZoom(double newScale, double scrollX, double scrollY) {
        // The scale is always kept between 1 and ZOOM_MAX, whatever the caller passes.
        scale = Math.max(1, Math.min(ZOOM_MAX, newScale));
        relayoutElements();
        scrollContentTo(scrollX, scrollY);
    }

    /**
     * Zooms during a pinch, keeping the content under the focus in place.
     *
     * @param cumulatedScale the scale since the pinch began
     * @return true when the scale changed
     */
    public boolean zoom(float focusX, float focusY, float cumulatedScale, boolean keepFocus) {
        // The first call of a pinch records the scale. cumulatedScale applies to that recorded
        // value, not to the current scale.
        if (scaleAtGestureStart < 0) scaleAtGestureStart = scale;
        double newScale = Math.max(1, Math.min(ZOOM_MAX, scaleAtGestureStart * cumulatedScale));
        // At a limit the scale cannot change, so nothing moves.
        if (newScale == scale) return false;
        int[] location = new int[2];
        getLocationOnScreen(location);
        double fx = focusX - location[0];
        double fy = focusY - location[1];
        double ratio = newScale / scale;
        double contentX = getScrollX() + fx;
        double contentY = getScrollY() + fy;
        // Keeps the content point under the focus still: from scroll 0, focus 500 and scale 1 to
        // 2, the point at 500 goes to 1000 and the scroll to 500.
        applyZoom(newScale, contentX * ratio - fx, contentY * ratio - fy);
        return true;
    }

    public void prepareZoomOut() {
        animationsManager.stopPendingAnimations();
    }

    /**
     * Goes back to the page fitted to the view.
     */
    public void resetState() {
        animationsManager.stopPendingAnimations();
        applyZoom(1, 0, 0);
    }

    /**
     * @return true when the content can move to show more on that side (a move of the finger
     *         towards the direction)
     */
    public boolean canScrollInDirection(GestureListener.GestureDirection direction) {
        int[] limits = getScrollLimits();
        switch (direction) {
            case Left:
                // Left is the finger moving left, which needs room to raise the scroll; Top does
                // the same vertically.
                return getScrollX() < limits[1];
            case Right:
                return getScrollX() > limits[0];
            case Top:
                return getScrollY() < limits[3];
            case Bottom:
                return getScrollY() > limits[2];
            default:
                return false;
        }
    }

    /**
     * @return true when the content flings (it is zoomed and can move that way)
     */
    public boolean flingHorizontal(float velocityX) {
        // A negative velocity is a finger moving left.
        if (!canScrollInDirection(velocityX < 0 ? GestureListener.GestureDirection.Left : GestureListener.GestureDirection.Right)) return false;
        return animationsManager.fling(velocityX, 0);
    }

    public boolean flingVertical(float velocityY) {
        if (!canScrollInDirection(velocityY < 0 ? GestureListener.GestureDirection.Top : GestureListener.GestureDirection.Bottom)) return false;
        return animationsManager.fling(0, velocityY);
    }

    @Override
    public void computeScroll() {
        // Called while the view draws; posting again keeps the frames coming until the fling ends.
        if (animationsManager.computeFling()) postInvalidateOnAnimation();
    }

    /**
     * @return false: the page itself scrolls
     */
    public boolean isPageScrollLocked() {
        return false;
    }

    public void onInteractionStarted() {
    }

    public void onInteractionEnded() {
        scaleAtGestureStart = -1;
    }

    /**
     * Shows the elements at the current scale.
     */
    public void refreshVisibleContent() {
        relayoutElements();
    }

    /**
     * Tells the elements' event wells of a gesture the page took.
     */
    public void dispatchGesture(GestureListener.GestureType type, GestureListener.GestureDirection direction, Constants.Point screenPoint) {
        for (EventWellListener<?> well : eventWells()) {
            // Only the wells under the point get the gesture, but every well is told that it
            // ended.
            if (well.isInsideBounds(screenPoint)) well.onGesture(type, direction, screenPoint);
        }
    }

    public void dispatchGestureEnd(GestureListener.GestureType type, GestureListener.GestureDirection direction) {
        for (EventWellListener<?> well : eventWells()) well.onGestureEnd(type, direction);
    }

    /**
     * @return the elements' event wells, topmost first
     */
    public List<EventWellListener<?>> eventWells() {
        List<EventWellListener<?>> wells = new ArrayList<EventWellListener<?>>();
        // Iterated backwards because elements added later are drawn above earlier ones.
        for (int i = elements.size() - 1; i >= 0; i--) {
            EventWellListener<?> well = elements.get(i).getEventWellListener();
            if (well != null) wells.add(well);
        }
        return wells;
    }

    public void onScaleEnded() {
        scaleAtGestureStart = -1;
        relayoutElements();
    }

    public void onScrollEnded(GestureListener.GestureType type, GestureListener.GestureDirection direction) {
    }

    public void onGestureEnded(GestureListener.GestureType type) {
    }

    /**
     * @return the point of the page (fractions) under the screen point
     */
    public Constants.Point toRelativePoint(Constants.Point screenPoint) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Fractions of the content at the current scale and scroll. A zero content size makes the
        // division meaningless.
        return new Constants.Point((screenPoint.x - location[0] + getScrollX()) / getContentWidth(),
                (screenPoint.y - location[1] + getScrollY()) / getContentHeight());
    }

    /**
     * @return the screen point over the point of the page (fractions)
     */
    public Constants.Point toScreenPoint(Constants.Point relativePoint) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new Constants.Point(relativePoint.x * getContentWidth() - getScrollX() + location[0],
                relativePoint.y * getContentHeight() - getScrollY() + location[1]);
    }

    /**
     * @return the page's reading motion with a zone under the point (screen coordinates), or null
     */
    public ReadingMotion findReadingMotionAt(Constants.Point screenPoint) {
        Constants.Point point = toRelativePoint(screenPoint);
        for (ReadingMotion motion : model.getReadingMotions()) {
            for (ReadingZone zone : motion.getReadingZones()) {
                if (zone.getZone().contains(point)) return motion;
            }
        }
        return null;
    }

    /**
     * Sets the rectangles to highlight (fractions of the page).
     */
    public void setRelativeHighlightRects(List<Constants.Rect> rects) {
        // A copy, so later changes to the caller's list do not change what is drawn.
        highlightRects = new ArrayList<Constants.Rect>(rects);
        invalidate();
    }

    /**
     * Sets the alpha of the highlight (0 hides it).
     */
    public void setSceneAlphaHighlight(int alpha) {
        highlightPaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn while the alpha is 0 or there are no rects.
        if (highlightPaint.getAlpha() == 0 || highlightRects.isEmpty()) return;
        double w = getContentWidth();
        double h = getContentHeight();
        for (Constants.Rect rect : highlightRects) {
            // The canvas already carries the scroll, so fractions times the content size land over
            // the page.
            canvas.drawRect((float) (rect.origin.x * w), (float) (rect.origin.y * h), (float) ((rect.origin.x + rect.size.width) * w),
                    (float) ((rect.origin.y + rect.size.height) * h), highlightPaint);
        }
    }
}
