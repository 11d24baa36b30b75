package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * The kiosk's copy of a catalogue issue: its sources carry their local download state.
 */
public class IssueKiosk extends Issue {

    /**
     * Changed only through setBuying; nothing in this class clears it.
     */
    private boolean buying;

    /**
     * Copies the issue; its sources become SourceKiosk with a fresh local state.
     */
    public IssueKiosk(Issue issue) {
        super(issue);
        // Replacing in place keeps the order of the sources, and getSourcesKiosk relies on every
        // entry being a SourceKiosk after this loop.
        for (int i = 0; i < _sources.size(); i++) {
            _sources.set(i, new SourceKiosk(_sources.get(i)));
        }
    }

    /**
     * @return the sources with their local state
     */
    public List<SourceKiosk> getSourcesKiosk() {
        List<SourceKiosk> sources = new ArrayList<SourceKiosk>();
        // The cast holds only while every source was wrapped by the constructor; a plain Source
        // added later throws ClassCastException here.
        for (Source source : _sources) sources.add((SourceKiosk) source);
        return sources;
    }

    /**
     * @return the source with that id, or null
     */
    public SourceKiosk getSourceKiosk(String sourceId) {
        for (SourceKiosk source : getSourcesKiosk()) {
            // The first match wins; a null sourceId matches nothing, so null is returned.
            if (source.getId().equals(sourceId)) return source;
        }
        return null;
    }

    /**
     * @return true while a purchase of the issue is under way
     */
    public boolean isBuying() {
        return buying;
    }

    public void setBuying(boolean buying) {
        this.buying = buying;
    }

    public void setAcquired(boolean acquired) {
        _acquired = acquired;
    }
}
