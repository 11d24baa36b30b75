package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.Map;

/**
 * An item of the reader's menu bar: its type says what it does.
 */
public class MenuBarItemDescription {

    /** Opens the table of contents. */
    public static final int TYPE_TOC = 1;
    /** Opens the search panel. */
    public static final int TYPE_SEARCH = 2;
    /** Opens the page grid. */
    public static final int TYPE_PAGE_GRID = 3;
    /** Opens the web panel on the item's url. */
    public static final int TYPE_WEB = 4;
    /** Goes to the item's article. */
    public static final int TYPE_ARTICLE = 5;
    /** Not a button: carries the text colour of the bars. */
    public static final int TYPE_TEXT_COLORS = 20;

    private int type;
    private String title;
    private int textColor = Color.WHITE;
    private String url;
    private int article;
    private AveActionDescription action;

    public void readAttributes(Map<String, String> a) {
        // The type is always overwritten; a number that is none of the TYPE_ constants matches no
        // item kind.
        type = Constants.parseInt(a.get("type"));
        title = a.get("title");
        // Text is white unless textColor is given; a colour that cannot be parsed throws
        // IllegalArgumentException.
        if (a.get("textColor") != null) textColor = Color.parseColor(a.get("textColor"));
        // The url and the article are read for every type; only TYPE_WEB and TYPE_ARTICLE use
        // them.
        url = a.get("url");
        article = Constants.parseInt(a.get("article"));
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * @return the web panel's address (TYPE_WEB)
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the article index (TYPE_ARTICLE)
     */
    public int getArticle() {
        return article;
    }

    /**
     * @return the action the item runs, or null
     */
    public AveActionDescription getAction() {
        return action;
    }
}
