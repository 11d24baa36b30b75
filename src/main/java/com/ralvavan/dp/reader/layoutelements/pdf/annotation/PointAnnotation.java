/*
 * Innermost annotation element: it owns the selection range, the viewport and the selection
 * document, and resolves two anchor points and the selection's rectangles. Points and rectangles
 * each pass through a normalized cache (fractions of the viewport) and a pixel cache, so a
 * viewport change rescales without a new lookup. An unbound element derives a selection from its
 * points. A bound one derives points from two character bounds of its selection. Every
 * selection-document lookup is bracketed by pushPage and popPage and runs only when isReady allows
 * it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import com.ralvavan.dp.annotations.Identifiable;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDocument;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionInfo;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class that defines an annotation based only on two points
 */
public class PointAnnotation implements AnnotationElement {

    private SelectionInfo viewport;
    private SelectionRange selection;
    private boolean visible;
    private SelectionDocument selectionManager;

    /**
     * Selection rectangles in viewport pixels; cleared on a viewport change and rebuilt from
     * cachedRects.
     */
    private AtomicReference<RectF[]> rects;
    /**
     * The same rectangles as fractions of the viewport, kept across viewport changes.
     */
    private AtomicReference<RectF[]> cachedRects;
    /**
     * Two anchor points as viewport fractions with y flipped by translate (y becomes 1 - y);
     * screenPoints holds them flipped back to top-down fractions.
     */
    private PointBuffer points;
    private PointBuffer screenPoints;

    private String label;
    private String author;
    private String subject;
    /**
     * Creation time in whole seconds since the epoch.
     */
    private long creationTime = System.currentTimeMillis()/1000;
    private long modifiedTime;

    @Override
    public Annotation getParent() {
        return getAnnotationRoot();
    }

    public PointAnnotation(PointF start, PointF end) {
        // init has not run yet, so buildSelection finds no viewport and returns null; the
        // selection starts null and is later derived from these points.
        init(buildSelection(), null, null);
        points.setPoints(new PointF[]{start, end});
        // Example: start (0.2, 0.3) is stored as given, and its screen copy becomes (0.2, 0.7).
        screenPoints.setPoints(new PointF[]{translate(points.getPoints()[0], anchor(true)), translate(points.getPoints()[1], anchor(true))});
    }

    public PointAnnotation(SelectionRange selection, SelectionInfo viewport, SelectionDocument selectionManager) {
        init(selection, viewport, selectionManager);

    }

    private void init(SelectionRange selection, SelectionInfo viewport, SelectionDocument selectionManager)
    {
        this.viewport = viewport;
        this.selection = selection;
        this.selectionManager = selectionManager;
        this.label = null;
        this.visible = false;
        rects = new AtomicReference<RectF[]>(null);
        cachedRects = new AtomicReference<RectF[]>(null);
        points = new PointBuffer(2);
        screenPoints = new PointBuffer(2);
    }

    @Override
    public void select(SelectionRange selection, SelectionInfo viewport) {
        // Replacing the selection invalidates every cache, so rects and points are recomputed from
        // the new range.
        this.selection = selection;
        this.viewport = viewport;
        rects.set(null);
        cachedRects.set(null);
        points.clear();
        screenPoints.clear();
    }

    @Override
    public SelectionRange getSelection() {
        return selection;
    }

    @Override
    public void setViewport(SelectionInfo viewportSize) {
        this.viewport = viewportSize;
        // cachedRects is kept, so computeRects rescales the normalized rects to the new viewport.
        rects.set(null);
    }

    @Override
    public SelectionInfo getViewport() {
        return viewport;
    }

    @Override
    public void setSelectionManager(SelectionDocument selection) {
        selectionManager = selection;
        // Only a bound selection gets its text filled in, from textBetween called with the
        // selection's length and then its index.
        if (isAttached()) {
            selectionManager.pushPage(viewport);
            getSelection().setText(selectionManager.textBetween(getSelection().getLength(), getSelection().getIndex()));
            selectionManager.popPage();
        }
    }

    @Override
    public void draw(Canvas canvas) {

    }

        @Override
        public <T extends AbstractAnnotation> T findAnnotation(Class<T> clz) {
                return null;
        }

        @Override
    public boolean isAnnotationOf(Class clzz) {
        return clzz == PointAnnotation.class;
    }

        @Override
        public <T extends Annotation> T castTo(Class<T> clzz) {
                return clzz!=PointAnnotation.class?null:(T)this;
        }

        /**
         * Sources are tried in order: the pixel cache, then the normalized cache scaled to the
         * viewport, then a full lookup through updateRects. The result is null when none of them
         * yields rects.
         */
        public RectF[] computeRects() {
        if (rects.get() != null) {
            return rects.get();
        } else {
            if (cachedRects.get() != null)
                rects.set(AnnotationGeometry.multiplyRects(getViewport().toRect(), cachedRects.get()));
            else {
                updateRects();
            }
            return rects.get();
        }
    }

    private void updateRects() {
        // An unbound element first tries to turn its points into a selection range.
        if (!isAttached()) {
            selection = buildSelection();
        }
        if (isAttached() && isReady()) {
            selectionManager.pushPage(viewport);
            rects.set(selectionManager.rectsForSelection(selection));
            selectionManager.popPage();
            if(rects.get() != null)
                cachedRects.set(AnnotationGeometry.divideRects(getViewport().toRect(), rects.get()));
        }
    }

    private SelectionRange buildSelection() {
        SelectionRange range = null;
        PointF[] fs = computePoints();
        // Requires both points and a ready document; otherwise null is returned and the element
        // stays unbound.
        if (fs != null && fs.length == 2 && isReady()) {
            selectionManager.pushPage(viewport);
            range = selectionManager.selectionBetween(fs[0],fs[1]);
            selectionManager.popPage();
        }
        return range;
    }

    private boolean isReady()
    {
        // On the main thread a hidden element does no lookups, while other threads may look up
        // regardless of visibility. The document must also be showing the viewport's page.
        return (isVisible() || !Looper.getMainLooper().equals(Looper.myLooper())) && selectionManager != null && selectionManager.isSamePage(viewport);
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setActive(boolean b) {
        visible = b;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isAttached() {
        // Attached here means a selection exists and its isEmpty() returns true.
        return getSelection() != null && getSelection().isEmpty();
    }

    /**
     * Returns the two anchor points in viewport pixels, or null when there is no viewport or the
     * points cannot be fitted. The screen copy is rebuilt from points when cleared, and fitPoints
     * runs first if points are empty too.
     */
    public PointF[] computePoints() {

        PointF [] result = null;
        if (viewport != null) {
            if (screenPoints.getPoints() == null) {
                if (points.getPoints() == null) {
                    if (!fitPoints()) {
                        return result;
                    }
                }
                screenPoints.setPoints(new PointF[]{translate(points.getPoints()[0], anchor(true)), translate(points.getPoints()[1], anchor(true))});
            }
            result = screenPoints.scaledPoints(viewport);
        }
        return result;
    }

    private boolean fitPoints() {
        if (isAttached() && isReady()) {

            selectionManager.pushPage(viewport);
            // Two boundsOfChar lookups: one keyed by selection length, one by selection page.
            RectF rectStart = selectionManager.boundsOfChar(selection.getLength());
            RectF rectEnd = selectionManager.boundsOfChar(selection.getPage());
            selectionManager.popPage();

            if (rectStart != null && rectEnd != null) {
                selectionManager.pushPage(viewport);
                rectStart = selectionManager.mapRect(rectStart);
                rectEnd = selectionManager.mapRect(rectEnd);
                selectionManager.popPage();

                if (rectStart != null && rectEnd != null) {
                    // Each point is a character rect's center divided by the viewport size. For
                    // example, center (120, 210) in a 1000x2000 viewport gives (0.12, 0.105),
                    // which translate then flips to (0.12, 0.895).
                    PointF startingPt = AnnotationGeometry.divideToPoint(viewport.getWidth(), rectStart.left + (rectStart.right - rectStart.left) / 2, viewport.getHeight(), rectStart.top + (rectStart.bottom - rectStart.top) / 2);
                    PointF endingPt = AnnotationGeometry.divideToPoint(viewport.getWidth(), rectEnd.left + (rectEnd.right - rectEnd.left) / 2, viewport.getHeight(), rectEnd.top + (rectEnd.bottom - rectEnd.top) / 2);

                    startingPt = translate(startingPt, anchor(true));
                    endingPt = translate(endingPt, anchor(true));
                    if (startingPt != null && endingPt != null) {
                        points.setPoints(new PointF[]{startingPt, endingPt});
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private Point anchor(boolean top) {
        // Only the top anchor (0, 1) is used here; with it, translate maps y to 1 - y.
        return top ? new Point(0, 1) : new Point(0, viewport.getHeight());
    }

    private PointF translate(PointF input, Point reference) {
        // Keeps x and reflects y around the reference: the new y is reference.y minus the input y.
        return new PointF(input.x, (input.y - reference.y) * -1);
    }

    @Override
    public PointF[] getPoints() {
        return points.getPoints();
    }

    @Override
    public List<AbstractAnnotation> getChildren() {
        return new ArrayList<AbstractAnnotation>();
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public long getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    @Override
    public AnnotationElement getAnnotationRoot() {
        return this;
    }

    /**
     * Holds a fixed number of points; setPoints ignores null or wrong-length arrays and keeps the
     * previous contents.
     */
    private class PointBuffer {
        private PointF[] points;
        private int size;

        public PointBuffer(int size) {
            if (size <= 0)
                throw new IllegalArgumentException("Size can't be null or negative");
            this.size = size;
        }

        public void setPoints(PointF[] points) {
            if (points == null || points.length != this.size)
                return;
            this.points = points;
        }

        public PointF[] getPoints() {
            return points;
        }

        private PointF[] scaledCopy(SelectionInfo viewportSize) {
            return scaleTo(viewportSize.getWidth(), viewportSize.getHeight());
        }

        /**
         * Returns a new array with each x multiplied by width and each y by height, leaving the
         * stored points unchanged; returns null when nothing is stored.
         */
        private PointF[] scaleTo(float width, float height) {
            PointF[] result = null;
            if (points != null) {
                result = new PointF[size];
                for (int i = 0; i < points.length; i++) {
                    result[i] = new PointF();
                    result[i].set(points[i].x * width, points[i].y * height);
                }
            }
            return result;
        }

        public void clear() {
            points = null;
        }

        public PointF[] scaledPoints(SelectionInfo viewport) {
            PointF[] result = null;
            if (viewport != null) {
                result = scaledCopy(viewport);
            }
            return result;
        }
    }

    @Override
    public boolean refresh(boolean force) {
        // A forced refresh drops only the pixel rects; cachedRects remains, so they are rescaled
        // rather than looked up again. Returns true only when both rects and points are available.
        if(force)
            rects.set(null);
        return computeRects() != null && computePoints() != null;
    }

    @Override
    public boolean equals(Object o) {
        // Compares this label to the other object's id; with no label yet, only itself is equal.
        return o == this || o instanceof Identifiable && getLabel() != null && getLabel().equals(((Identifiable)o).getId());
    }
}
