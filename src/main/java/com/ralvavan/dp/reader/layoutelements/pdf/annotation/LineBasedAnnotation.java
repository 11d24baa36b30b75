/*
 * Draws line segments, such as strikeouts or underlines, along the rectangles of a selection.
 * Subclasses turn each line rectangle into endpoints given as fractions of the viewport. This
 * class scales those endpoints into pixel coordinates for Canvas.drawLines and caches each stage.
 * A viewport or selection change drops only the stages it invalidates.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDocument;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionInfo;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base class for annotation based on Lines (strikeout, underline)
 */
public abstract class LineBasedAnnotation extends DelegatingAnnotation {

    /**
     * Pixel rectangles from the chain, cached until the viewport or selection changes.
     */
    protected RectF[] lineBounds;

    protected AtomicReference<float[]> scaledPoints = new AtomicReference<float[]>(null);

    /**
     * Endpoint coordinates as viewport fractions in x, y order, four values per line; they survive
     * viewport changes.
     */
    protected AtomicReference<float[]> rawPoints = new AtomicReference<float[]>(null);

    public LineBasedAnnotation(AnnotationElement parentAnnotation, SelectionDocument selectionManager, SelectionStyle selectionStyle) {
        super(parentAnnotation, selectionManager, selectionStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        refresh(false);
        if (scaledPoints.get() != null)
            canvas.drawLines(scaledPoints.get(), selectionStyle.getPaint());
    }

    @Override
    public void select(SelectionRange selection, SelectionInfo viewport) {
        super.select(selection, viewport);
        scaledPoints.set(null);
        rawPoints.set(null);
        lineBounds = null;
    }

    public boolean refresh(boolean force) {
        super.refresh(force);
        if (scaledPoints.get() == null || force) {
            // Raw points are rebuilt only when absent, so a forced refresh after a viewport change
            // just rescales the existing fractions.
            if (rawPoints.get() == null) {
                RectF[] lineBounds = computeRects();
                if (lineBounds != null)
                {
                    buildRawPoints(lineBounds);
                }
            }
            buildLinePoints();
        }
        return scaledPoints.get() != null;
    }

    protected void buildLinePoints() {
        if (rawPoints.get() == null)
            return;

        int size = rawPoints.get().length * 2;
        if (size > 0) {
            float[] scaledPoints = new float[size];

            int nbItem = 0;
            boolean isX = true;
            // Values alternate x then y, so even positions scale by width and odd ones by height;
            // for example 0.25 in an 800 wide viewport becomes 200.
            for (Float point : rawPoints.get()) {
                if (isX) {
                    scaledPoints[nbItem] = point * getViewport().getWidth(); // TODO When viewport is not defined...
                    nbItem++;
                } else {
                    scaledPoints[nbItem] = point * getViewport().getHeight();
                    nbItem++;
                }
                isX = !isX;
            }
            this.scaledPoints.set(scaledPoints);
        }
    }

    @Override
    public void setViewport(SelectionInfo viewportSize) {
        super.setViewport(viewportSize);
        scaledPoints.set(null);
        // The fractions in rawPoints are kept, so the lines rescale without a new lookup.
        lineBounds = null;
    }

    @Override
    public RectF[] computeRects() {
        return lineBounds != null ? lineBounds :( lineBounds = super.computeRects());
    }

    protected abstract void buildRawPoints(RectF[] lineBounds);
}
