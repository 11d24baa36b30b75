package com.ralvavan.dp.template.kiosk.navigationdrawer;

import com.ralvavan.dp.template.kiosk.controller.IssueEvents;

/**
 * An entry of the kiosk's navigation: a section of issues, or another screen.
 */
public class NavigationItem {

    private final int id;
    private final String title;
    private final String type;

    /**
     * @param id    the entry's id, which intents name in their "extra_tab" extra
     * @param title the title shown
     * @param type  what it opens: a section of issues (STORE, LIBRARY) or another screen (REDEEM)
     */
    public NavigationItem(int id, String title, String type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the section of issues the entry shows, or null
     */
    public IssueEvents.SectionType getSection() {
        // The match is exact and case-sensitive, so REDEEM or any other type gives null and
        // callers must check for it.
        for (IssueEvents.SectionType section : IssueEvents.SectionType.values()) {
            if (section.name().equals(type)) return section;
        }
        return null;
    }
}
