package com.ralvavan.dp.template.kiosk.navigationdrawer;

import com.ralvavan.dp.template.kiosk.controller.IssueEvents;

/**
 * An entry of the kiosk's navigation: a section of issues, or another screen.
 */
public class NavigationItem {

    private final int id;
    private final String title;
    private final IssueEvents.SectionType section;

    /**
     * @param id      the entry's id, which intents name in their "extra_tab" extra
     * @param title   the title shown
     * @param section the section of issues it shows, or null
     */
    public NavigationItem(int id, String title, IssueEvents.SectionType section) {
        this.id = id;
        this.title = title;
        this.section = section;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public IssueEvents.SectionType getSection() {
        return section;
    }
}
