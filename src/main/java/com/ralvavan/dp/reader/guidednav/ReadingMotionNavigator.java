package com.ralvavan.dp.reader.guidednav;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.List;

/**
 * Guides the reading of a page along a reading motion: it zooms the page to one zone after the
 * other, fitted to the view within a margin, at a zoom the user can raise or lower.
 */
public class ReadingMotionNavigator {

    public enum Direction {
        FORWARD, BACKWARD
    }

    private static final double ZOOM_STEP = 1.25;

    private ReadingMotionNavigationListener listener;
    private LayoutContainer container;
    private ReadingMotion motion;
    private int zoneIndex = -1;
    private int margin;
    private double scale = 1;
    private double zoomFactor = 1;
    private boolean navigating;

    public void setListener(ReadingMotionNavigationListener listener) {
        this.listener = listener;
    }

    /**
     * @param margin the space kept around a zone, in pixels
     */
    public void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * Sets the page's zoom the navigation starts from.
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    public boolean isNavigating() {
        return navigating;
    }

    /**
     * @return true while the page moves to a zone
     */
    public boolean isBusy() {
        return container != null && container.getAnimationsManager().isAnimating();
    }

    public ReadingMotion getActiveReadingMotion() {
        return navigating ? motion : null;
    }

    public boolean canGoToPrevious() {
        return navigating && zoneIndex > 0;
    }

    public boolean canGoToNext() {
        return navigating && motion != null && zoneIndex < motion.getReadingZones().size() - 1;
    }

    public boolean canDecreaseZoom() {
        return navigating && zoomFactor > 1 / ZOOM_STEP / ZOOM_STEP;
    }

    public boolean canIncreaseZoom() {
        return navigating && zoomFactor < ZOOM_STEP * ZOOM_STEP;
    }

    /**
     * Starts with the motion and zone found at the position (screen coordinates) of the page.
     */
    public void prepareNavigation(LayoutContainer container, Constants.Point position) {
        this.container = container;
        motion = container.findReadingMotionAt(position);
        zoneIndex = motion == null ? -1 : 0;
        navigating = motion != null;
    }

    /**
     * Goes to the zone of the page.
     */
    public void navigateTo(LayoutContainer container, ReadingZone zone, Constants.Point position) {
        prepareNavigation(container, position);
        if (motion != null) {
            zoneIndex = Math.max(0, motion.getReadingZones().indexOf(zone));
            showZone();
        }
    }

    /**
     * Goes to the zone before or after the zone of the page.
     */
    public void navigateInDirection(LayoutContainer container, ReadingZone zone, Constants.Point position, Direction direction) {
        prepareNavigation(container, position);
        if (motion == null) return;
        int index = Math.max(0, motion.getReadingZones().indexOf(zone));
        zoneIndex = Math.max(0, Math.min(motion.getReadingZones().size() - 1, direction == Direction.FORWARD ? index + 1 : index - 1));
        showZone();
    }

    /**
     * Zooms to the point (fractions of the page) of the page at the navigation's scale.
     */
    public void navigateToPoint(Constants.Point relativePoint, LayoutContainer container) {
        this.container = container;
        Constants.Rect page = container.getRelativeCurrentPageBoundsInSpread();
        double width = page.size.width / scale;
        double height = page.size.height / scale;
        container.getAnimationsManager().animateZoomToRect(new Constants.Rect(relativePoint.x * page.size.width - width / 2,
                relativePoint.y * page.size.height - height / 2, width, height), (float) scale);
    }

    public void goToPrevious() {
        if (canGoToPrevious()) {
            zoneIndex--;
            showZone();
        }
    }

    /**
     * Goes to the next zone; after the last one the navigation ends.
     */
    public void goToNext() {
        if (canGoToNext()) {
            zoneIndex++;
            showZone();
        } else if (navigating) {
            stop();
            container.resetState();
            if (listener != null) listener.onNavigationStopped();
        }
    }

    public void goToFirst() {
        if (motion != null && !motion.getReadingZones().isEmpty()) {
            navigating = true;
            zoneIndex = 0;
            showZone();
        }
    }

    /**
     * Shows the whole page again, the navigation going on.
     *
     * @return true when a navigation goes on
     */
    public boolean goToInitial() {
        if (container == null || motion == null) return false;
        navigating = true;
        container.getAnimationsManager().animateZoomToRect(container.getRelativeCurrentPageBoundsInSpread(), 1f);
        return true;
    }

    public void decreaseZoom() {
        if (canDecreaseZoom()) {
            zoomFactor /= ZOOM_STEP;
            showZone();
        }
    }

    public void increaseZoom() {
        if (canIncreaseZoom()) {
            zoomFactor *= ZOOM_STEP;
            showZone();
        }
    }

    /**
     * Ends the navigation.
     */
    public void stop() {
        navigating = false;
        zoneIndex = -1;
        zoomFactor = 1;
    }

    private void showZone() {
        List<ReadingZone> zones = motion.getReadingZones();
        if (zoneIndex < 0 || zoneIndex >= zones.size() || container == null) return;
        navigating = true;
        Constants.Rect page = container.getRelativeCurrentPageBoundsInSpread();
        Constants.Rect zone = zones.get(zoneIndex).getZone();
        Constants.Rect rect = new Constants.Rect(zone.origin.x * page.size.width, zone.origin.y * page.size.height,
                zone.size.width * page.size.width, zone.size.height * page.size.height);
        double fit = Math.min((container.getWidth() - 2d * margin) / rect.size.width, (container.getHeight() - 2d * margin) / rect.size.height);
        double zoom = Math.max(1, Math.min(container.getZoomMax(), fit * zoomFactor));
        container.getAnimationsManager().animateZoomToRect(rect, (float) zoom);
        if (listener != null) listener.onReadingMotionUpdated();
    }
}
