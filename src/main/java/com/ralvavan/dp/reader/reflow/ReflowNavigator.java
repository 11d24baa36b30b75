package com.ralvavan.dp.reader.reflow;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Page;

/**
 * Reflowed reading of the page shown: its reading motion, zone after zone, from the first.
 */
public class ReflowNavigator {

    private final ReaderView readerView;

    public ReflowNavigator(ReaderView readerView) {
        this.readerView = readerView;
    }

    /**
     * @return the page shown, or null
     */
    public Page getCurrentPage() {
        // Null when no layout container is shown.
        return readerView.getCurrentLayoutContainer() == null ? null : readerView.getCurrentLayoutContainer().getPageModel();
    }

    /**
     * Starts the reading at the first zone of the page's reading motion.
     */
    public void startNavigation() {
        Page page = getCurrentPage();
        // With no page or no reading motion, nothing happens.
        if (page == null || page.getReadingMotion() == null) return;
        // Always starts at zone 0. An empty zone list throws IndexOutOfBoundsException.
        readerView.getReadingMotionNavigator().navigateTo(readerView.getCurrentLayoutContainer(),
                page.getReadingMotion().getReadingZones().get(0), readerView.getScreenPointOf(page.getReadingMotion().getReadingZones().get(0)));
    }
}
