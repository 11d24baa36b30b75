/*
 * Turns each line rectangle into a horizontal segment through its vertical middle, running from
 * the left edge to the right edge, stored as fractions of the viewport for LineBasedAnnotation to
 * scale.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDocument;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

/**
 * Implementation of a strikeout Annotation
 */
public class StrikeOutAnnotation extends LineBasedAnnotation {

	public StrikeOutAnnotation(AnnotationElement parentAnnotation, SelectionDocument selectionManager, SelectionStyle selectionStyle) {
		super(parentAnnotation, selectionManager, selectionStyle);
	}

    @Override
    protected void buildRawPoints(RectF[] lineBounds) {

        float[] rawPoints = new float[lineBounds.length * 4];
        int i = 0;
        for (RectF lineBound : lineBounds){
            rawPoints[i++] = AnnotationGeometry.safeRatio(getViewport().getWidth(), lineBound.left);
            // Middle of the line: a rect with top 100 and bottom 120 gives 110, which in a 1000
            // tall viewport is 0.11; a zero-sized viewport yields 0.
            rawPoints[i++] = AnnotationGeometry.safeRatio(getViewport().getHeight(), lineBound.top + (lineBound.bottom - lineBound.top) / 2.0f);
            rawPoints[i++] = AnnotationGeometry.safeRatio(getViewport().getWidth(), lineBound.right);
            rawPoints[i++] = AnnotationGeometry.safeRatio(getViewport().getHeight(), lineBound.top + (lineBound.bottom - lineBound.top) / 2.0f);
        }
        this.rawPoints.set(rawPoints);
    }
}
