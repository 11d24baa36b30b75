package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A zone of a reading motion: its rectangle (fractions of the page), its scene, and its shots by
 * name (rectangles in fractions of the zone).
 */
public class ReadingZone {

    private final Constants.Rect zone;
    private final String sceneID;
    /**
     * A LinkedHashMap keeps shots in the order they are added. A repeated name replaces the
     * rectangle but keeps its first position.
     */
    private final Map<String, Constants.Rect> shotRects = new LinkedHashMap<String, Constants.Rect>();

    public ReadingZone(Constants.Rect zone, String sceneID) {
        this.zone = zone;
        this.sceneID = sceneID;
    }

    public Constants.Rect getZone() {
        return zone;
    }

    public String getSceneID() {
        return sceneID;
    }

    public List<String> getShots() {
        // This returns a copy, while getShotRects returns the live map.
        return new ArrayList<String>(shotRects.keySet());
    }

    public Map<String, Constants.Rect> getShotRects() {
        return shotRects;
    }
}
