package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The reader's menu bar: its items, height (dp) and colour.
 */
public class MenuBarDescription {

    /** Height of the menu bar, in dp. */
    public static int sMenuBarHeight = 48;

    private final List<MenuBarItemDescription> items = new ArrayList<MenuBarItemDescription>();
    /**
     * Copies the static value when the bar is made, so changing sMenuBarHeight later leaves
     * existing bars as they are.
     */
    private int height = sMenuBarHeight;
    /**
     * Default colour when the document gives none; the FF alpha makes it opaque.
     */
    private int color = Color.parseColor("#FF263238");
    private boolean translucent;

    /**
     * @return the menu bar of a document that gives none: contents (when the document has a
     *         table of contents), search (when it has a search index) and the page grid
     */
    public static MenuBarDescription getDefaultPDFMenubar(AVEDocument document) {
        MenuBarDescription description = new MenuBarDescription();
        // Contents appears only when the table has at least one entry; a root with no children
        // gives no item.
        if (document.getTocContent() != null && !document.getTocContent().getChildren().isEmpty()) description.items.add(item(MenuBarItemDescription.TYPE_TOC, "Contents"));
        if (document.hasSearchIndexDB()) description.items.add(item(MenuBarItemDescription.TYPE_SEARCH, "Search"));
        // Pages is always added, so the default bar is never empty.
        description.items.add(item(MenuBarItemDescription.TYPE_PAGE_GRID, "Pages"));
        return description;
    }

    private static MenuBarItemDescription item(int type, String title) {
        MenuBarItemDescription item = new MenuBarItemDescription();
        java.util.HashMap<String, String> attributes = new java.util.HashMap<String, String>();
        // Built through readAttributes so these items get the same defaults as items read from a
        // document. The type is written as text and parsed back.
        attributes.put("type", String.valueOf(type));
        attributes.put("title", title);
        item.readAttributes(attributes);
        return item;
    }

    public void readAttributes(Map<String, String> a) {
        // Height and colour keep their defaults when absent. Color.parseColor throws
        // IllegalArgumentException on a value it cannot read.
        if (a.get("height") != null) height = Constants.parseInt(a.get("height"));
        if (a.get("color") != null) color = Color.parseColor(a.get("color"));
        // Translucent is always overwritten, present or not.
        translucent = Constants.parseBoolean(a.get("translucent"));
    }

    public List<MenuBarItemDescription> getItems() {
        return items;
    }

    /**
     * @return the height, in dp
     */
    public int getHeight() {
        return height;
    }

    public int getColor() {
        return color;
    }

    public boolean isTranslucent() {
        return translucent;
    }
}
