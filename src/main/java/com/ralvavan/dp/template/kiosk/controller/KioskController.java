package com.ralvavan.dp.template.kiosk.controller;

/**
 * Kiosk display settings.
 */
public class KioskController {

    /**
     * The section an issue list shows; its values are the sections of IssueEvents.SectionType.
     */
    public interface Mode {
        /**
         * This is the same object as IssueEvents.SectionType.LIBRARY, so == comparisons with it
         * hold.
         */
        Mode LIBRARY = IssueEvents.SectionType.LIBRARY;
    }
}
