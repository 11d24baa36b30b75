package com.ralvavan.dp.template.kiosk.controller;

import android.content.Context;

/**
 * Remembers the issue page selected in the pager, across refreshes of the list.
 */
public class IssueSelectionStore {

    private static IssueSelectionStore instance;

    /**
     * Stays -1 until a page is selected; one value is shared by every caller of getInstance.
     */
    private int selectedIndex = -1;

    /**
     * Creates the single instance lazily; synchronized so two threads can't each create one.
     */
    public static synchronized IssueSelectionStore getInstance(Context context) {
        if (instance == null) {
            instance = new IssueSelectionStore();
        }
        return instance;
    }

    /**
     * @return the selected page, or -1 when none was selected
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
