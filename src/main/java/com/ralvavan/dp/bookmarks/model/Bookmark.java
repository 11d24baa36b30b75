/*
 * A bookmarked page whose ordering is by article, then by page.
 */
package com.ralvavan.dp.bookmarks.model;

/**
 * A bookmarked page; bookmarks sort in reading order.
 */
public class Bookmark extends BookmarkItem implements Comparable<Bookmark> {

    public Bookmark(int articleId, int pageId, String label) {
        super(articleId, pageId, label);
    }

    @Override
    public int compareTo(Bookmark other) {
        // For example, article 2 page 5 against article 2 page 9 gives -4.
        return getArticleId() != other.getArticleId() ? getArticleId() - other.getArticleId() : getPageId() - other.getPageId();
    }
}
