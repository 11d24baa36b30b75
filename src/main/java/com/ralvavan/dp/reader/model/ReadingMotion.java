package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A reading path over a page: its type ("711" shows the navigation bar, "730" locks it) and its
 * zones in reading order.
 */
public class ReadingMotion {

    private final String type;
    /**
     * Zones are kept in the order they are added, which is the reading order.
     */
    private final List<ReadingZone> readingZones = new ArrayList<ReadingZone>();

    public ReadingMotion(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<ReadingZone> getReadingZones() {
        return readingZones;
    }
}
