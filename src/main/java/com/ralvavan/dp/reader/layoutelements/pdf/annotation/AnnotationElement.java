/*
 * Declares what a chained annotation element must support: taking a viewport and a selection
 * document, being pointed at a selection range, and yielding its screen rectangles or anchor
 * points.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDocument;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionInfo;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;

/**
 * Interface representing operation that can be executed by an Annotation
 */
public interface AnnotationElement extends Annotation {

    public void setViewport(SelectionInfo selectionInfo);

    public void setSelectionManager(SelectionDocument selectionDocument);

    public void select(SelectionRange selectionRange, SelectionInfo selectionInfo);

    /**
     * In the shown classes PointAnnotation returns itself and each delegating wrapper forwards to
     * its parent, so the call reaches the chain's innermost element.
     */
    public AnnotationElement getAnnotationRoot();

    public SelectionRange getSelection();

    public SelectionInfo getViewport();

    public RectF[] computeRects();

    public PointF[] getPoints();
}
