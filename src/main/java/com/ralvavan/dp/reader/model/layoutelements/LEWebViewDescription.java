package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A web element: its page, a file, a folder (its index.html) or a URL (file); userInteraction
 * (default true), scale, scroll, backgroundColor or transparent, alternateImage (shown when the
 * page fails), preload (load it with the page, not when it starts); its {@code <zone x1 y1 x2 y2
 * dir>} children are scrollable zones (dir NONE, VERTICAL, HORIZONTAL, BOTH, in fractions of the
 * page), and its action lists are run by key when the page asks.
 */
public class LEWebViewDescription extends LayoutElementDescription {

    /**
     * A zone of the page that scrolls in its direction; elsewhere moves go to the reader.
     */
    public static class ScrollableZone implements Serializable {

        /**
         * The coordinates are fractions of the page. For example, x1 0, y1 0, x2 0.5, y2 1 is the
         * left half.
         */
        public enum Dir {
            NONE, VERTICAL, HORIZONTAL, BOTH
        }

        public float x1;
        public float y1;
        public float x2;
        public float y2;
        public Dir dir = Dir.NONE;
    }

    /**
     * This starts as an empty FileSource, so getFileSource never returns null.
     */
    private FileSource fileSource = new FileSource();
    private boolean userInteraction = true;
    private boolean scale;
    private boolean scroll;
    private boolean transparent;
    private int backgroundColor;
    private LEImageDescription alternateImageDescription;
    private boolean preload;
    private final List<ScrollableZone> scrollableZones = new ArrayList<ScrollableZone>();

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        if (a.get("file") != null) fileSource = new FileSource(documentFolder, a.get("file"));
        // containsKey, not a null check, decides here: only an absent attribute keeps the default
        // true.
        if (a.containsKey("userInteraction")) userInteraction = Constants.parseBoolean(a.get("userInteraction"));
        scale = Constants.parseBoolean(a.get("scale"));
        scroll = Constants.parseBoolean(a.get("scroll"));
        transparent = Constants.parseBoolean(a.get("transparent"));
        // Android colours are ARGB, so 0xFFFFFFFF is opaque white when no backgroundColor is
        // given.
        backgroundColor = Constants.parseColor(a.get("backgroundColor"), 0xFFFFFFFF);
        if (a.get("alternateImage") != null) {
            alternateImageDescription = new LEImageDescription();
            // The alternate image element gets only a file attribute, so it carries none of this
            // element's other attributes.
            alternateImageDescription.readAttributes(Collections.singletonMap("file", a.get("alternateImage")), documentFolder);
        }
        preload = Constants.parseBoolean(a.get("preload"));
    }

    @Override
    public void readChild(String tag, Map<String, String> a, File documentFolder) {
        if (tag.equals("zone")) {
            ScrollableZone zone = new ScrollableZone();
            // All four coordinates are required; Float.parseFloat throws on a missing or malformed
            // value.
            zone.x1 = Float.parseFloat(a.get("x1"));
            zone.y1 = Float.parseFloat(a.get("y1"));
            zone.x2 = Float.parseFloat(a.get("x2"));
            zone.y2 = Float.parseFloat(a.get("y2"));
            // valueOf is case-sensitive and throws on an unknown direction; an absent dir leaves
            // NONE.
            if (a.get("dir") != null) zone.dir = ScrollableZone.Dir.valueOf(a.get("dir"));
            scrollableZones.add(zone);
        }
    }

    public FileSource getFileSource() {
        return fileSource;
    }

    public boolean isUserInteractionEnable() {
        return userInteraction;
    }

    public boolean canScale() {
        return scale;
    }

    public boolean canScroll() {
        return scroll;
    }

    public boolean isBackgroundTransparent() {
        return transparent;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isAlternativeImageEnabled() {
        return alternateImageDescription != null;
    }

    public LEImageDescription getAlternateImageDescription() {
        return alternateImageDescription;
    }

    public boolean hasRequestedPreload() {
        return preload;
    }

    public List<ScrollableZone> getScrollableZones() {
        return scrollableZones;
    }

    /**
     * @return the action list of that key
     */
    public List<AveActionDescription> getAveActionsList(String key) {
        // Any key goes straight to getActionList.
        return getActionList(key);
    }
}
