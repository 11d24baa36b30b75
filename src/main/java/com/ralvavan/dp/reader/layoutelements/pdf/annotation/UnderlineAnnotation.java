/*
 * Turns each line rectangle into a horizontal segment along its bottom edge, shifted by the
 * style's getMode() value, stored as viewport fractions for LineBasedAnnotation to scale.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDocument;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

/**
 * Implementation of an underline Annotation
 */
public class UnderlineAnnotation extends LineBasedAnnotation {

	public UnderlineAnnotation(AnnotationElement parentAnnotation, SelectionDocument selectionManager, SelectionStyle selectionStyle) {
		super(parentAnnotation, selectionManager, selectionStyle);
	}

    @Override
    protected void buildRawPoints(RectF[] lineBounds) {
        float[] rawPoints = new float[lineBounds.length * 4];
        int i = 0;
        for (RectF lineBound : lineBounds){
            rawPoints[i++] = AnnotationGeometry.safeRatio(getViewport().getWidth(), lineBound.left);
            // Example: bottom 120 plus a getMode() value of 2 in a 1000 tall viewport gives 0.122;
            // both ends of the segment use the same y.
            rawPoints[i++] = AnnotationGeometry.safeRatio(getViewport().getHeight(), lineBound.bottom + selectionStyle.getMode());

            rawPoints[i++] = AnnotationGeometry.safeRatio(getViewport().getWidth(), lineBound.right);
            rawPoints[i++] = AnnotationGeometry.safeRatio(getViewport().getHeight(), lineBound.bottom + selectionStyle.getMode());
        }
        this.rawPoints.set(rawPoints);
    }
}
