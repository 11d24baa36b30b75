/*
 * Reads a link highlight style once from a tag's attribute map into immutable fields, using a
 * fixed default for each absent attribute; callers then only read it through the getters.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Color;

import java.io.Serializable;
import java.util.Map;

/**
 * The fill, border and padding of highlighted links.
 */
public class HighlightStyle implements Serializable {

    private final int color;
    private final float alpha;
    private final int borderColor;
    private final int thickness;
    private final float padding;

    public HighlightStyle(Map<String, String> a) {
        color = Constants.parseColor(a.get("color"), Color.YELLOW);
        // Alpha and padding go through Float.parseFloat, which throws NumberFormatException when
        // the key is present but its value is not a number.
        alpha = a.containsKey("alpha") ? Float.parseFloat(a.get("alpha")) : 0.3f;
        borderColor = Constants.parseColor(a.get("borderColor"), Color.BLACK);
        thickness = a.containsKey("thickness") ? Constants.parseInt(a.get("thickness")) : 2;
        padding = a.containsKey("padding") ? Float.parseFloat(a.get("padding")) : 0;
    }

    public int getColor() {
        return color;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getThickness() {
        return thickness;
    }

    public float getPadding() {
        return padding;
    }
}
