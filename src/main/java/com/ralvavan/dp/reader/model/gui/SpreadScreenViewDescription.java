package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * The look of the page grid.
 */
public class SpreadScreenViewDescription {

    /**
     * Null until set.
     */
    private Drawable background;
    private int itemTextColor = Color.WHITE;
    private int itemTextStrokeColor = Color.BLACK;
    /**
     * -1 stands for no frame. Because -1 equals Color.WHITE, a white frame reads as none.
     */
    private int itemStrokeColor = -1;

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public int getItemTextStrokeColor() {
        return itemTextStrokeColor;
    }

    /**
     * @return the colour of a cell's frame, or -1 for none
     */
    public int getItemStrokeColor() {
        return itemStrokeColor;
    }
}
