package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of an article in one layout: its layout elements, its size (page units), its thumbnail
 * and status.
 */
public class Page {

    private final String index;
    private final int articleIndex;
    private final int indexInArticle;
    private final Constants.Size size;
    private final ReaderSettings readerSettings;
    private final String thumbnailFilePath;
    private final PageStatus status = new PageStatus();
    private final List<LayoutElementDescription> layoutElements = new ArrayList<LayoutElementDescription>();
    private final List<ReadingMotion> readingMotions = new ArrayList<ReadingMotion>();

    /**
     * @param index             the page's number in the document, from "1"
     * @param thumbnailFilePath one or several thumbnail paths, separated by ";"
     */
    public Page(String index, int articleIndex, int indexInArticle, Constants.Size size, ReaderSettings readerSettings, String thumbnailFilePath) {
        this.index = index;
        this.articleIndex = articleIndex;
        this.indexInArticle = indexInArticle;
        this.size = size;
        this.readerSettings = readerSettings;
        this.thumbnailFilePath = thumbnailFilePath;
    }

    public String getIndex() {
        return index;
    }

    public int getArticleIndex() {
        return articleIndex;
    }

    public int getIndexInArticle() {
        return indexInArticle;
    }

    public Constants.Size getSize() {
        return size;
    }

    public ReaderSettings getReaderSettings() {
        return readerSettings;
    }

    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    public PageStatus getStatus() {
        return status;
    }

    /**
     * The list is live. An element added through it skips setParentPage and has no page size or
     * settings.
     */
    public List<LayoutElementDescription> getLayoutElements() {
        return layoutElements;
    }

    /**
     * Adds an element; it joins this page.
     */
    public void addLayoutElement(LayoutElementDescription element) {
        // The page is joined before the element is listed. An element added to two pages is in
        // both lists but keeps the last page as its parent.
        element.setParentPage(this);
        layoutElements.add(element);
    }

    /**
     * @return the page's first reading motion, or null
     */
    public ReadingMotion getReadingMotion() {
        // Any later motions are reachable only through getReadingMotions.
        return readingMotions.isEmpty() ? null : readingMotions.get(0);
    }

    public List<ReadingMotion> getReadingMotions() {
        return readingMotions;
    }
}
