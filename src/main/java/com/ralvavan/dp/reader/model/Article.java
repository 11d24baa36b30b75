package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An article of the document: its title, and its pages in each layout.
 */
public class Article {

    /**
     * The pages of an article in one layout.
     */
    public static class ArticleLayout {
        private final List<Page> pages = new ArrayList<Page>();

        public List<Page> getPages() {
            return pages;
        }
    }

    private final String title;
    /**
     * Linked, so layouts keep the order in which they were first asked for.
     */
    private final Map<LayoutDescription, ArticleLayout> layouts = new LinkedHashMap<LayoutDescription, ArticleLayout>();

    public Article(String title) {
        this.title = title;
    }

    /**
     * @return the article's pages in that layout (none when it has no page there)
     */
    public ArticleLayout getLayout(LayoutDescription layout) {
        ArticleLayout articleLayout = layouts.get(layout);
        if (articleLayout == null) {
            // A missing layout is added empty, so the caller can add pages to the list it gets
            // back.
            articleLayout = new ArticleLayout();
            layouts.put(layout, articleLayout);
        }
        return articleLayout;
    }
}
