/*
 * Draws filled rectangles over a selection and caches them twice: once in viewport pixels and once
 * as fractions of the viewport. A viewport change can then rescale the rectangles without asking
 * the selection document again.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDocument;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionInfo;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

import java.util.concurrent.atomic.AtomicReference;

public class HighlightAnnotation extends DelegatingAnnotation {

    private AtomicReference<RectF[]> rects = new AtomicReference<RectF[]>(null);
    private AtomicReference<RectF[]> rawRects = new AtomicReference<RectF[]>(null);

	public HighlightAnnotation(AnnotationElement parentAnnotation, SelectionDocument selectionManager, SelectionStyle selectionStyle) {
		super(parentAnnotation, selectionManager, selectionStyle);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
        refresh(false);
        if(rects.get() != null)
            for (RectF rectF : rects.get())
                canvas.drawRect(rectF, selectionStyle.getPaint());
	}

    @Override
    public boolean refresh(boolean force) {
        super.refresh(force);
        // Clearing first matters because computeRects returns any cached rects unchanged; without
        // it, a forced refresh would hand back the old ones.
        if (rects.get() == null || force) {
            rects.set(null);
            rects.set(computeRects());
        }
        return rects.get() != null;
    }

    @Override
    public RectF[] computeRects() {
        if (rects.get() != null)
            return rects.get();
        if (rawRects.get() != null) {
            // Example: fractions 0.1, 0.2, 0.5, 0.25 in a 400x600 viewport become 40, 120, 200,
            // 150.
            rects.set(AnnotationGeometry.multiplyRects(getViewport().toRect(), rawRects.get()));
            if (rects.get() != null) {
                return rects.get();
            }
        }
        rects.set(super.computeRects());
        if (rects.get() == null)
            return null;
        else
            rawRects.set(AnnotationGeometry.divideRects(getViewport().toRect(), rects.get()));
        return rects.get();
    }

    /**
     * Takes rects already expressed as fractions of the viewport; they are scaled on the next
     * computeRects once the pixel cache is empty.
     */
    public void setRects(RectF... rawRects){
        this.rawRects.set(rawRects);
    }

    @Override
    public void select(SelectionRange selection, SelectionInfo viewport) {
        super.select(selection, viewport);
        rects.set(null);
        rawRects.set(null);
    }

    @Override
    public void setViewport(SelectionInfo viewportSize) {
        super.setViewport(viewportSize);
        // Only the pixel cache is dropped; the fractions survive and are rescaled to the new
        // viewport.
        rects.set(null);
    }
}
