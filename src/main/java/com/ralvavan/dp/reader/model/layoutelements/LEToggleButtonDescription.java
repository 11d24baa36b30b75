/*
 * Reads a toggle button's settings from its tag's attribute map, after the base class has read its
 * own, and reads a colorOverlay child into a nested ColorOverlay. Attributes missing from the map
 * leave their fields at the initial values: channel -1, touch type OnTouch, and null images and
 * overlay. The getters then hand these values to the code that draws the button and handles its
 * touches.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;
import android.graphics.PorterDuff;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * A toggle button: its default and selected images, the channel of buttons of which one only is
 * selected (-1 for none), when it runs its click actions (touch "touch" or "release"), and an
 * optional colour overlay (child tag "colorOverlay").
 */
public class LEToggleButtonDescription extends LayoutElementDescription {

    public enum LEToggleTouchType {
        OnTouch, OnRelease
    }

    /**
     * An image drawn over the button, tinted with a colour that the colour channel may change.
     */
    public static class ColorOverlay implements Serializable {
        private final FileSource overlay;
        private final int color;
        private final String blendMode;
        private final int colorChannel;

        ColorOverlay(Map<String, String> a, File documentFolder) {
            // A missing overlay attribute leaves the overlay null, and a missing colour gives
            // opaque white.
            overlay = a.get("overlay") == null ? null : new FileSource(documentFolder, a.get("overlay"));
            color = Constants.parseColor(a.get("color"), Color.WHITE);
            blendMode = a.get("blendMode") == null ? "MULTIPLY" : a.get("blendMode");
            colorChannel = Constants.parseInt(a.get("colorChannel"));
        }

        public FileSource getOverlay() {
            return overlay;
        }

        public int getColor() {
            return color;
        }

        /**
         * The blend mode is kept as a String and turned into a PorterDuff.Mode only here. A name
         * that is no PorterDuff.Mode constant therefore throws IllegalArgumentException on each
         * call, not while the document is read.
         */
        public PorterDuff.Mode getBlendMode() {
            return PorterDuff.Mode.valueOf(blendMode);
        }

        public int getColorChannel() {
            return colorChannel;
        }
    }

    /**
     * Stays -1 unless the document gives a channel attribute, since readAttributes only overwrites
     * it when that attribute is present.
     */
    private int channel = -1;
    private FileSource defaultImage;
    private FileSource selectedImage;
    private ColorOverlay colorOverlay;
    private boolean highlight;
    private boolean initialySelected;
    private LEToggleTouchType touchType = LEToggleTouchType.OnTouch;
    private boolean grayedWhenPressed;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        if (a.get("channel") != null) channel = Constants.parseInt(a.get("channel"));
        if (a.get("image") != null) defaultImage = new FileSource(documentFolder, a.get("image"));
        if (a.get("selectedImage") != null) selectedImage = new FileSource(documentFolder, a.get("selectedImage"));
        highlight = Constants.parseBoolean(a.get("highlight"));
        initialySelected = Constants.parseBoolean(a.get("selected"));
        // The comparison starts from the literal, so a missing touch attribute gives false and
        // keeps OnTouch. Only the exact value "release" selects OnRelease.
        if ("release".equals(a.get("touch"))) touchType = LEToggleTouchType.OnRelease;
        grayedWhenPressed = Constants.parseBoolean(a.get("grayedWhenPressed"));
    }

    @Override
    public void readChild(String tag, Map<String, String> a, File documentFolder) {
        // Each colorOverlay child replaces the one before it, so only the last is kept. Other
        // child tags are ignored, and the base class's readChild is not called.
        if (tag.equals("colorOverlay")) colorOverlay = new ColorOverlay(a, documentFolder);
    }

    public int getChannel() {
        return channel;
    }

    public FileSource getDefaultImage() {
        return defaultImage;
    }

    public FileSource getSelectedImage() {
        return selectedImage;
    }

    public ColorOverlay getColorOverlay() {
        return colorOverlay;
    }

    public boolean needHighlight() {
        return highlight;
    }

    public boolean isInitialySelected() {
        return initialySelected;
    }

    public LEToggleTouchType getTouchType() {
        return touchType;
    }

    public boolean isGrayedWhenPressed() {
        return grayedWhenPressed;
    }
}
