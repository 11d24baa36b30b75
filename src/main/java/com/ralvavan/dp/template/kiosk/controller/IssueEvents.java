package com.ralvavan.dp.template.kiosk.controller;

/**
 * Types that the kiosk's issue lists share.
 */
public class IssueEvents {

    /**
     * What an issue list is given to tell it which section it shows.
     */
    public interface ItemCallback extends KioskController.Mode {
    }

    /**
     * The sections of the kiosk: the whole catalogue, or the issues the user holds.
     */
    public enum SectionType implements ItemCallback {
        /**
         * NavigationItem.getSection matches an entry's type against these names exactly, case
         * included.
         */
        STORE, LIBRARY
    }
}
