package com.ralvavan.dp.reader.engine.navigation;

/**
 * Represents the different navigation types Pages only, Article only, pages
 * + articles, ..
 *
 */
public enum NavigationType {

    /**
     * SubPagerPages is a separate type from PagerPages.
     */
    PagerPages, PagerArticle, Default, SubPagerPages
}
