/*
 * Reads a frame element's fill settings from its tag, after the attributes every element shares,
 * and keeps them for the getters. Colours are stored as Android colour ints.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.File;
import java.util.Map;

/**
 * A frame element: frameType 0 a plain colour, 1 a gradient from color1 to color2 (left to right,
 * or top to bottom when gradientDirection is "top"), 2 a complex shape.
 */
public class LEFrameDescription extends LayoutElementDescription {

    private int frameType;
    private int color;
    private int color1;
    private int color2;
    private String gradientDirection = "left";

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        frameType = Constants.parseInt(a.get("frameType"));
        // Each colour is read on its own, and a missing one becomes Color.TRANSPARENT (0). For
        // example, a gradient tag with only color1 leaves color2 at 0.
        color = parseColor(a.get("color"));
        color1 = parseColor(a.get("color1"));
        color2 = parseColor(a.get("color2"));
        if (a.get("gradientDirection") != null) gradientDirection = a.get("gradientDirection");
    }

    /**
     * Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
     * IllegalArgumentException on others, so one malformed value fails the whole read.
     */
    private static int parseColor(String value) {
        return value == null ? Color.TRANSPARENT : Color.parseColor(value);
    }

    public int getFrameType() {
        return frameType;
    }

    public int getColor() {
        return color;
    }

    public int getColor1() {
        return color1;
    }

    public int getColor2() {
        return color2;
    }

    public String getGradientDirection() {
        return gradientDirection;
    }
}
