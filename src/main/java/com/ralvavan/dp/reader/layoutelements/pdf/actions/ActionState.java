package com.ralvavan.dp.reader.layoutelements.pdf.actions;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationElement;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDocument;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

/**
 * The styles the action bar applies to a working annotation.
 */
public interface ActionState
{

    /**
     * @return the annotation wrapped in the style, or the annotation itself when it already has it
     */
    public AnnotationElement wrapAnnotation(AnnotationElement working, SelectionDocument selectionHelper,
            SelectionStyle style);

    /**
     * @return a new default style
     */
    public SelectionStyle getDefaultStyle();
}
