package com.ralvavan.dp.reader.layoutelements.pdf.actions;

import android.graphics.Color;
import android.graphics.Paint;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationElement;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDocument;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

/**
 * <p>
 * All the available styles to draw annotations
 * </p>
 * 
 */
public class SelectionStyles implements ActionState
{
    /**
     * Every highlight colour is partly transparent (alpha 140 of 255) so the text under it stays
     * readable; black is the only opaque entry.
     */
    public final static int blue = Color.argb(140, 10, 10, 255);
    public final static int green = Color.argb(140, 0, 255, 0);
    public final static int pink = Color.argb(140, 255, 10, 150);
    public final static int slate = Color.argb(140, 119, 136, 153);
    public final static int black = Color.argb(255, 0, 0, 0);
    /**
     * Yellow uses alpha 128, a little more transparent than the other highlight colours.
     */
    public final static int yellow = Color.argb(128, 255, 255, 0);

    /** default highlight color */
    public final static int defaultColor = blue;

    /** default style */
    private SelectionStyle defaultStyle = createDefaultStyle();

    /** default underline color is red */
    private SelectionStyle underlineStyle;

    /** default cross out color is red */
    private SelectionStyle crossOutStyle;

    /** store the current style */
    private SelectionStyle currentStyle;

    /**
     * <p>
     * Creates the set of styles
     * </p>
     * 
     *
     */
    public SelectionStyles()
    {
        // Underline paint: opaque red, stroked 2 pixels wide rather than filled.
        Paint underline = new Paint();
        underline.setColor(Color.argb(255, 255, 0, 0));
        underline.setStyle(Paint.Style.STROKE);
        underline.setStrokeWidth(2);
        underlineStyle = new SelectionStyle(underline);
        // Only the underline style sets a drawing mode; the cross-out style keeps the default mode
        // of SelectionStyle.
        underlineStyle.setMode(2);

        Paint cross = new Paint();
        cross.setColor(Color.argb(255, 255, 0, 0));
        cross.setStyle(Paint.Style.STROKE);
        cross.setStrokeWidth(2);
        crossOutStyle = new SelectionStyle(cross);

        // The current style starts as the shared default instance, so recolouring it also changes
        // defaultStyle.
        currentStyle = defaultStyle;
    }

    /**
     * Wraps the working annotation in a highlight annotation unless it already is one
     */
    @Override
    public AnnotationElement wrapAnnotation(final AnnotationElement working, final SelectionDocument selectionHelper,
            final SelectionStyle style)
    {
        // If the annotation is already a highlight, it is returned as is, so wrapping twice never
        // stacks two highlights.
        AnnotationElement wrapped = working;

        // Wrap the working annotation, if it is not already a highlight annotation.
        if (!working.isAnnotationOf(HighlightAnnotation.class))
        {
            wrapped = new HighlightAnnotation(working, selectionHelper, style);
        }

        return wrapped;
    }

    @Override
    public SelectionStyle getDefaultStyle()
    {
        // Returns a new style on each call, so changing its paint never touches defaultStyle or
        // styles handed out earlier.
        return createDefaultStyle();
    }

    private SelectionStyle createDefaultStyle()
    {
        Paint p = new Paint();
        // Semi-transparent blue fill, close to the blue constant but with alpha 128 and no red or
        // green.
        p.setColor(Color.argb(128, 0, 0, 255));
        p.setStyle(Paint.Style.FILL);
        return new SelectionStyle(p);
    }

    /**
     * @return the current style
     */
    public SelectionStyle getCurrentStyle()
    {
        return currentStyle;
    }

    /**
     * @return the cross out style
     */
    public SelectionStyle getCrossOutStyle()
    {
        return crossOutStyle;
    }

    /**
     * @return the underline style
     */
    public SelectionStyle getUnderlineStyle()
    {
        return underlineStyle;
    }
}
