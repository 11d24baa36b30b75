/*
 * Shows a timed highlight over the reading shots of a ReadingMotion inside a LayoutContainer.
 * After setContainer and setTouchPoint, highlight turns each zone's normalized shot rectangles
 * into content-relative and pixel rectangles and gives the relative ones to the container. It then
 * queues a fade-in at once and a fade-out 400 ms later on one handler. Both fades report back
 * here, and each step sets the container's highlight alpha and invalidates it.
 */
package com.ralvavan.dp.reader.reflow;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public class ReflowHighlighter implements AnimationMultiple.AnimationMultipleListener {


    private LayoutContainer container;
    private Constants.Point touchPoint;

    /**
     * Pixel rectangles of the latest shots, used to hit-test the touch point. relativeRects holds
     * the same shots as fractions of the content area, in the same order unless single-shot mode
     * trims it.
     */
    private List<Constants.Rect> absoluteRects = new ArrayList<Constants.Rect>();
    private List<Constants.Rect> relativeRects = new ArrayList<Constants.Rect>();


    private boolean touched = false;
    private boolean highlightAllShots = true;
    private Constants.Rect touchedRect = new Constants.Rect();
    private Paint highlightPaint;

    private Handler handler = SafeHandler.getInstance().createHandler();

    private AnimationMultiple fadeInAnimation;
    private AnimationMultiple fadeOutAnimation;

    private Runnable hideRunnable;


    public ReflowHighlighter() {

        initAnimations();

    }


    /**
     * The paint only carries the alpha parsed from the color; both animations run between 0 and
     * that alpha with the same 300 setting.
     */
    private void initAnimations() {

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#666666FA"));

        fadeInAnimation = new AnimationMultiple(0, highlightPaint.getAlpha(), 300);
        fadeInAnimation.addAnimationMultipleListener(this);

        fadeOutAnimation = new AnimationMultiple(highlightPaint.getAlpha(), 0, 300);
        fadeOutAnimation.addAnimationMultipleListener(this);

    }


    /**
     * Runs before highlight rebuilds the lists, so it tests the rectangles from the previous call.
     * A hit stops the loop and each miss resets the flag; with an empty list the flag keeps its
     * previous value.
     */
    private boolean updateTouched() {


        for(Constants.Rect rect: absoluteRects) {

            if(rect.contains(touchPoint)) {
                touched = true;
                break;
            }
            touched = false;
        }


        return touched;
    }


    public void highlight(LayoutContainer container, ReadingMotion readingMotion) {

        // Resets alpha on the container field, while the geometry below comes from the container
        // argument.
        this.container.setSceneAlphaHighlight(0);
        this.container.invalidate();

        // Needs to wait the end animation be over

        boolean touch = updateTouched();

        // A touch inside the previous highlight while a fade runs is ignored, though the alpha was
        // already reset above.
        if(touch && (fadeInAnimation.isAnimationRunning() || fadeOutAnimation.isAnimationRunning())) {
            return;
        }

        handler.removeCallbacks(hideRunnable);

        if(fadeInAnimation.isAnimationRunning()) {
            fadeInAnimation.stopAnimation();
        }

        if(fadeOutAnimation.isAnimationRunning()) {
            fadeOutAnimation.stopAnimation();
        }

        relativeRects.clear();
        absoluteRects.clear();
        touchedRect = null;

        Constants.Rect containerBounds = new Constants.Rect(container.getBounds().origin.x, container.getBounds()
                .origin.y, container.getContentWidth(), container.getContentHeight());

        Constants.Size paddings = new Constants.Size(container.getPaddingLeft(), container.getPaddingTop());

        for (ReadingZone readingZone : readingMotion.getReadingZones()) {


            Constants.Rect zoneRect = readingZone.getZone();

            // Zone fractions are scaled by the content size and shifted by the container origin
            // plus left and top padding. Example: origin (10,20), content 400x600, padding (5,5),
            // zone origin (0.5,0.25) and size (0.5,0.5) give x=10+200+5=215, y=20+150+5=175, 200
            // wide and 300 high.
            Constants.Rect relativeZoneRect = new Constants.Rect(containerBounds.origin.x + zoneRect.origin.x
                    * containerBounds.size.width + paddings.width, containerBounds.origin.y + zoneRect.origin.y
                    * containerBounds.size.height + paddings.height, zoneRect.size.width * containerBounds.size.width,
                    zoneRect.size.height * containerBounds.size.height);


            for(String shotName: readingZone.getShots()) {


                Constants.Rect shotRect = readingZone.getShotRects().get(shotName);

                // Shot position as a fraction of the whole content area, found by scaling the
                // shot's fractions into the zone's fractions. With the zone above and a shot at
                // (0.1,0.2) sized (0.2,0.1), this gives (0.55,0.35) sized 0.1 by 0.05.
                Constants.Rect relativeShotRect  = new Constants.Rect(
                        zoneRect.origin.x + shotRect.origin.x * zoneRect.size.width,
                        zoneRect.origin.y + shotRect.origin.y * zoneRect.size.height,
                        shotRect.size.width * zoneRect.size.width,
                        shotRect.size.height * zoneRect.size.height
                ) ;

                relativeRects.add(relativeShotRect);

                // The same shot in pixels inside the zone rectangle computed above:
                // x=215+0.1*200=235, y=175+0.2*300=235, 40 by 30.
                Constants.Rect absoluteShotRect = new Constants.Rect(
                        relativeZoneRect.origin.x + shotRect.origin.x * relativeZoneRect.size.width,
                        relativeZoneRect.origin.y + shotRect.origin.y * relativeZoneRect.size.height,
                        shotRect.size.width * relativeZoneRect.size.width,
                        shotRect.size.height * relativeZoneRect.size.height
                ) ;

                absoluteRects.add(absoluteShotRect);


                // If several shots contain the point, the last one wins; if none does, touchedRect
                // stays null.
                if(absoluteShotRect.contains(touchPoint)) {
                    touchedRect = relativeShotRect;
                }
            }
        }


        // With single-shot mode, only the touched shot is highlighted, reusing relativeRects as a
        // one-item list, empty when no shot is touched.
        if(!highlightAllShots) {
            relativeRects.clear();
            if (touchedRect != null) relativeRects.add(touchedRect);
            container.setRelativeHighlightRects(relativeRects);
        } else {

            container.setRelativeHighlightRects(relativeRects);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                fadeIn();
            }
        });


        // Saved in hideRunnable so the next highlight call can cancel this fade-out before it
        // runs.
        handler.postDelayed(hideRunnable = new Runnable() {

            @Override
            public void run() {
                fadeOut();

            }
        }, 400);

    }


    public void fadeIn() {

        container.setSceneAlphaHighlight(0);
        container.invalidate();

        fadeInAnimation.startAnimation();
    }

    /**
     * Starts from the full paint alpha even if the fade-in was cut short, so the highlight jumps
     * to full before fading.
     */
    public void fadeOut() {

        container.setSceneAlphaHighlight(highlightPaint.getAlpha());
        container.invalidate();

        fadeOutAnimation.startAnimation();
    }


    public List<Constants.Rect> getRelativeRects() {
        return relativeRects;
    }


    public void setHighlightAllShots(boolean highlightAllShots) {
        this.highlightAllShots = highlightAllShots;
    }


    public void setContainer(LayoutContainer container) {
        this.container = container;
    }


    public void setTouchPoint(Constants.Point touchPoint) {
        this.touchPoint = touchPoint;
    }

    @Override
    public void onAnimationMultipleStarted(Object o) {
    }

    /**
     * Shared by both animations: the first animated value, truncated to int, becomes the
     * container's highlight alpha.
     */
    @Override
    public void onAnimationMultipleChanged(Object o, float[] values) {
        container.setSceneAlphaHighlight((int) values[0]);
        container.invalidate();
    }

    @Override
    public void onAnimationMultipleEnded(Object o) {
    }

    @Override
    public void onAnimationMultipleStopped(Object o) {
    }
}
