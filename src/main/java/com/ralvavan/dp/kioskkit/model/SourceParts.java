package com.ralvavan.dp.kioskkit.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The download addresses of the parts of a multi-part source, first part first.
 */
public class SourceParts implements Serializable {

    private final ArrayList<String> zaveParts;

    public SourceParts(List<String> zaveParts) {
        // The list is copied, so later changes to the caller's list do not reach the parts.
        this.zaveParts = new ArrayList<String>(zaveParts);
    }

    /**
     * This returns the held list itself, first part first. The download reads the parts in this
     * order.
     */
    public List<String> getZaveParts() {
        return zaveParts;
    }
}
