package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Selection style: a drawing mode and the paint used to draw the selection.
 */
public class SelectionStyle {

    /**
     * The mode stays 0 when built from a paint.
     */
    private int mode;
    private Paint paint;

    /**
     * The default is a half-transparent black fill.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.argb(128, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * build a default style which fill with dark color
     *
     * @param mode the drawing mode
     */
    public SelectionStyle(int mode) {
        initPaint();
        this.mode = mode;
    }

    /**
     * Build a style with a given paint
     *
     * @param paint the paint to draw with
     */
    public SelectionStyle(Paint paint) {
        // The given paint is kept as is and shared with the caller.
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }


    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
