package com.ralvavan.dp.bookmarks.model;

/**
 * A marked page of an issue: its article, its page in the article, and its label.
 */
public abstract class BookmarkItem {

    /**
     * pageId is the page's index within its article.
     */
    private final int articleId;
    private final int pageId;
    private final String label;

    protected BookmarkItem(int articleId, int pageId, String label) {
        this.articleId = articleId;
        this.pageId = pageId;
        this.label = label;
    }

    public int getArticleId() {
        return articleId;
    }

    public int getPageId() {
        return pageId;
    }

    /**
     * @return the page's label, as the reader shows it
     */
    public String getLabel() {
        return label;
    }

    /**
     * Matches on both indexes only; the label is not compared.
     */
    public boolean isAt(int articleIndex, int pageIndex) {
        return articleId == articleIndex && pageId == pageIndex;
    }
}
