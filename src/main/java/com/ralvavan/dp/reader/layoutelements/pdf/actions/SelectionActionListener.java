package com.ralvavan.dp.reader.layoutelements.pdf.actions;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

public interface SelectionActionListener
{
    /**
     * DEFAULT and NONE have no colour of their own; applyColor maps both to the default highlight
     * colour.
     */
    public enum ColorOption
    {
        BLUE, GREEN, PINK, YELLOW, DEFAULT, NONE
    }

    public void onAnnotationRemoved(final Annotation removedAnnotation);

    /**
     * success is a boxed Boolean, so callers that unbox it must not pass null.
     */
    public void onAnnotationSaved(Annotation annot, Boolean success);


    public void onAnnotationDeleted(Annotation annotation);
    /**
     * <p>
     * Do a specific action when the actions area is shown.
     * </p>
     * 
     */
    void onSelectionActionsShown();

    /**
     * <p>
     * Do a specific action when the actions area is hidden.
     * </p>
     * 
     */
    void onSelectionActionsHidden();
}
