package com.ralvavan.dp.reader.engine;

import android.content.res.Configuration;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's hub of listeners: page changes, configuration changes and page labels.
 */
public class GlobalListener {

    /**
     * Told when the reader shows another page, and when the configuration changes.
     */
    public interface PageChangeListener {
        void onGoToPageInArticle(LayoutContainer container, int articleIndex, int pageIndex);

        void onConfigurationChanged(Configuration configuration);
    }

    /**
     * Gives a label for the page shown.
     */
    public interface PageLabelProvider {
        String getPageLabelDisplay();
    }

    private final List<PageChangeListener> pageChangeListeners = new ArrayList<PageChangeListener>();
    private final List<PageLabelProvider> pageLabelProviders = new ArrayList<PageLabelProvider>();

    public void addPageChangeListener(PageChangeListener listener) {
        if (!pageChangeListeners.contains(listener)) pageChangeListeners.add(listener);
    }

    public void addPageLabelProvider(PageLabelProvider provider) {
        if (!pageLabelProviders.contains(provider)) pageLabelProviders.add(provider);
    }

    public void notifyPageChanged(LayoutContainer container, int articleIndex, int pageIndex) {
        for (PageChangeListener listener : new ArrayList<PageChangeListener>(pageChangeListeners)) {
            listener.onGoToPageInArticle(container, articleIndex, pageIndex);
        }
    }

    public void notifyConfigurationChanged(Configuration configuration) {
        for (PageChangeListener listener : new ArrayList<PageChangeListener>(pageChangeListeners)) {
            listener.onConfigurationChanged(configuration);
        }
    }
}
