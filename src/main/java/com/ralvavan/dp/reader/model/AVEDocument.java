package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;

import com.ralvavan.dp.reader.engine.search.SearchIndex;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.TocNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A magazine document (the folder of a documentInfo.xml): its type and settings, its layouts and
 * its articles.
 */
public class AVEDocument {

    private final String documentPath;
    private final Constants.AVEDocumentType documentType;
    private final ReaderSettings readerSettings;
    private final AVEDocumentStatus documentStatus = new AVEDocumentStatus();
    private final List<LayoutDescription> layouts = new ArrayList<LayoutDescription>();
    private final List<Article> articles = new ArrayList<Article>();
    private final boolean rightToLeftMode;
    /**
     * The root has no title and no location; only its children are entries.
     */
    private final TocNode tocContent = new TocNode(null, null);
    private MenuBarDescription menuBar;

    public AVEDocument(String documentPath, Constants.AVEDocumentType documentType, ReaderSettings readerSettings, boolean rightToLeftMode) {
        this.documentPath = documentPath;
        this.documentType = documentType;
        this.readerSettings = readerSettings;
        this.rightToLeftMode = rightToLeftMode;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public Constants.AVEDocumentType getDocumentType() {
        return documentType;
    }

    public ReaderSettings getReaderSettings() {
        return readerSettings;
    }

    public AVEDocumentStatus getDocumentStatus() {
        return documentStatus;
    }

    public boolean isRightToLeftMode() {
        return rightToLeftMode;
    }

    /**
     * @return the menu bar: the document's, or the default one
     */
    public MenuBarDescription getMenuBar() {
        // Null until set; DocumentLoader sets the default when the file names none.
        return menuBar;
    }

    public void setMenuBar(MenuBarDescription menuBar) {
        this.menuBar = menuBar;
    }

    /**
     * @return the root of the table of contents (its children are the top entries)
     */
    public TocNode getTocContent() {
        return tocContent;
    }

    /**
     * @return true when the document folder has a search index
     */
    public boolean hasSearchIndexDB() {
        // Checked again at each call, so the answer follows the folder as it is now.
        return new SearchIndex(documentPath).exists();
    }

    public List<LayoutDescription> getLayouts() {
        return layouts;
    }

    public List<Article> getArticles() {
        return articles;
    }

    /**
     * @return the layout for the screen's orientation, else the first one
     */
    public LayoutDescription getBestLayout(Context context) {
        // Every orientation but landscape, square and undefined included, counts as portrait.
        String orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        for (LayoutDescription layout : layouts) {
            // The first layout with that orientation wins.
            if (layout.getOrientation().equals(orientation)) return layout;
        }
        // Null only when there are no layouts at all.
        return layouts.isEmpty() ? null : layouts.get(0);
    }

    /**
     * @return true when the document has a portrait layout
     */
    public boolean isAvailableVLayout() {
        for (LayoutDescription layout : layouts) {
            // Any orientation other than exactly "landscape" counts as portrait.
            if (!layout.getOrientation().equals("landscape")) return true;
        }
        return false;
    }

    /**
     * @return the pages of every article in that layout, in reading order
     */
    public List<Page> getPages(LayoutDescription layout) {
        List<Page> pages = new ArrayList<Page>();
        // Articles go in order, then each one's pages in order; an article with no page in the
        // layout adds none and gets an empty entry in its map.
        for (Article article : articles) pages.addAll(article.getLayout(layout).getPages());
        return pages;
    }
}
