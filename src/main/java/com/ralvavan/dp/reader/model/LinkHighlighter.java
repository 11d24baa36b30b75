package com.ralvavan.dp.reader.model;

import java.io.Serializable;
import java.util.Map;

/**
 * How links (toggle buttons asking for it) are shown on a page: a box or an underline, for some
 * seconds or for good. Read from the document's linkHighlighter tag.
 */
public class LinkHighlighter implements Serializable {

    public enum HighlightType {
        HIGHLIGHT, UNDERLINE
    }

    private final HighlightType type;
    private final HighlightStyle style;
    private final boolean persistence;
    private final int displayDuration;

    public LinkHighlighter(Map<String, String> a) {
        // Any type other than exactly "underline", including a missing one, gives a box highlight.
        type = "underline".equals(a.get("type")) ? HighlightType.UNDERLINE : HighlightType.HIGHLIGHT;
        // The style reads the same attribute map, so color, alpha, border, thickness and padding
        // sit on the linkHighlighter tag itself.
        style = new HighlightStyle(a);
        persistence = Constants.parseBoolean(a.get("persistent"));
        // A missing duration is 3 seconds.
        displayDuration = a.containsKey("duration") ? Constants.parseInt(a.get("duration")) : 3;
    }

    public HighlightType getType() {
        return type;
    }

    /**
     * @return the style of that type, or null when the links are shown in the other type
     */
    public HighlightStyle get(HighlightType highlightType) {
        // Only the configured type has a style, so callers must handle null for the other type.
        return highlightType == type ? style : null;
    }

    public boolean isPersistence() {
        return persistence;
    }

    /**
     * @return seconds
     */
    public int getDisplayDuration() {
        return displayDuration;
    }
}
