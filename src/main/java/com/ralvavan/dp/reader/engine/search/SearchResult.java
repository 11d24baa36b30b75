package com.ralvavan.dp.reader.engine.search;

/**
 * A search hit: the page (index in reading order) and the text around the word found.
 */
public class SearchResult {

    private final int pageIndex;
    private final String query;
    private final String excerpt;

    public SearchResult(int pageIndex, String query, String excerpt) {
        this.pageIndex = pageIndex;
        this.query = query;
        this.excerpt = excerpt;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public String toString() {
        // Counts the page from 1 again, as in the index file. ArrayAdapter rows show this text.
        return "Page " + (pageIndex + 1) + ": " + excerpt;
    }
}
