package com.ralvavan.dp.reader.engine.navigation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Animates a page container's zoom and scroll: zoom to a point or a rectangle, scroll and fling.
 */
public class AnimationsManager {

    /**
     * Told when a content scroll ends.
     */
    public interface ScrollListener {
        void onScrollEnded();
    }

    private final LayoutContainer container;
    private final OverScroller scroller;
    private ValueAnimator zoomAnimator;
    private boolean flinging;

    public AnimationsManager(LayoutContainer container) {
        this.container = container;
        scroller = new OverScroller(container.getContext());
    }

    public boolean isAnimating() {
        return (zoomAnimator != null && zoomAnimator.isRunning()) || flinging;
    }

    /**
     * Zooms to the scale, with the content's top-left corner going to (left, top) in the
     * container.
     */
    public void animateZoomTo(float left, float top, float zoom, boolean immediate) {
        // The start values are captured before any running zoom is cancelled, so the new animation
        // starts where that one stopped.
        final double startScale = container.getScale();
        final double startX = container.getScrollX();
        final double startY = container.getScrollY();
        final double endScale = zoom;
        // The content's corner at (left, top) means a scroll of (-left, -top).
        final double endX = -left;
        final double endY = -top;
        // Cancelling also ends the earlier animation, so its end listener resets the gesture state
        // first.
        stopZoomAnimation();
        if (immediate) {
            // An immediate zoom skips onScaleEnded; applyZoom has already placed the elements.
            container.applyZoom(endScale, endX, endY);
            container.onInteractionEnded();
            return;
        }
        zoomAnimator = ValueAnimator.ofFloat(0f, 1f);
        zoomAnimator.setDuration(300);
        zoomAnimator.setInterpolator(new DecelerateInterpolator());
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                // Linear between start and end, eased by the decelerate interpolator on t.
                container.applyZoom(startScale + (endScale - startScale) * t, startX + (endX - startX) * t, startY + (endY - startY) * t);
            }
        });
        zoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.onScaleEnded();
                container.onInteractionEnded();
            }
        });
        zoomAnimator.start();
    }

    /**
     * Zooms to the scale, centred on the rectangle (content coordinates at scale 1).
     */
    public void animateZoomToRect(Constants.Rect rect, float zoom) {
        // Content at the target scale: a rect at x 100, width 100, zoomed 2 centres at 300; on a
        // width of 800 the left becomes 100. The scroll is clamped afterwards.
        double centerX = (rect.origin.x + rect.size.width / 2) * zoom;
        double centerY = (rect.origin.y + rect.size.height / 2) * zoom;
        animateZoomTo((float) (container.getWidth() / 2d - centerX), (float) (container.getHeight() / 2d - centerY), zoom, false);
    }

    public void stopZoomAnimation() {
        if (zoomAnimator != null) zoomAnimator.cancel();
    }

    public void stopScrollAnimation() {
        scroller.forceFinished(true);
        flinging = false;
    }

    public void stopFlingAnimation() {
        stopScrollAnimation();
    }

    public void stopPendingAnimations() {
        stopZoomAnimation();
        stopScrollAnimation();
    }

    /**
     * Scrolls the content, within its limits.
     */
    public void scrollBy(float dx, float dy) {
        container.scrollContentTo(container.getScrollX() + dx, container.getScrollY() + dy);
    }

    /**
     * Scrolls the content while the page itself is locked, then tells the listener (may be null).
     */
    public void scrollContentBy(float dx, float dy, ScrollListener listener) {
        // The scroll is immediate, so the listener is told at once.
        scrollBy(dx, dy);
        if (listener != null) listener.onScrollEnded();
    }

    /**
     * Flings the content.
     *
     * @return false when it cannot move
     */
    public boolean fling(float velocityX, float velocityY) {
        int[] limits = container.getScrollLimits();
        // Equal limits on both axes leave nothing to scroll, so the fling is refused.
        if (limits[0] == limits[1] && limits[2] == limits[3]) return false;
        // Velocity is negated: a finger moving right lowers the scroll position.
        scroller.fling(container.getScrollX(), container.getScrollY(), (int) -velocityX, (int) -velocityY, limits[0], limits[1], limits[2], limits[3]);
        flinging = true;
        // Starts the container's computeScroll calls, which step the fling frame by frame.
        container.postInvalidateOnAnimation();
        return true;
    }

    /**
     * Moves the fling on by one frame.
     *
     * @return true while it runs
     */
    boolean computeFling() {
        if (flinging && scroller.computeScrollOffset()) {
            container.scrollContentTo(scroller.getCurrX(), scroller.getCurrY());
            return true;
        }
        // Reached once, when the scroller finishes, so the end of the interaction is reported only
        // one time.
        if (flinging) {
            flinging = false;
            container.onInteractionEnded();
        }
        return false;
    }
}
