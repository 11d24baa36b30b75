package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * An image that can be zoomed (1 to 4 times its fitted size) and panned inside its view, never
 * past its edges, and flung.
 */
public class PanZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final OverScroller scroller;
    private float zoom = 1f;
    private float translateX;
    private float translateY;
    private int lastFlingX;
    private int lastFlingY;

    public PanZoomImageView(Context context) {
        super(context);
        scroller = new OverScroller(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTransform();
    }

    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0) return new RectF();
        // The image is fitted whole into the view, e.g. 1000x500 into 500x500 gives min(0.5, 1) =
        // 0.5, so 500x250 at zoom 1.
        float fit = Math.min(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight());
        float width = drawable.getIntrinsicWidth() * fit * zoom;
        float height = drawable.getIntrinsicHeight() * fit * zoom;
        float left = (getWidth() - width) / 2 + translateX;
        float top = (getHeight() - height) / 2 + translateY;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * @return the part of a horizontal move that keeps the image over the view's edges
     */
    public float applyLimitX(float dx) {
        RectF bounds = imageBounds();
        // Half of the overflow may be panned each way: an image 1000 px wide in a 500 px view
        // moves between -250 and 250; one narrower than the view stays centred.
        float slack = Math.max(0, (bounds.width() - getWidth()) / 2);
        float target = Math.max(-slack, Math.min(slack, translateX + dx));
        return target - translateX;
    }

    /**
     * @return the part of a vertical move that keeps the image over the view's edges
     */
    public float applyLimitY(float dy) {
        RectF bounds = imageBounds();
        float slack = Math.max(0, (bounds.height() - getHeight()) / 2);
        float target = Math.max(-slack, Math.min(slack, translateY + dy));
        return target - translateY;
    }

    /**
     * Moves the image, within its limits.
     */
    public void move(float dx, float dy) {
        translateX += applyLimitX(dx);
        translateY += applyLimitY(dy);
    }

    /**
     * Zooms the image by the factor about the focus point (view coordinates).
     */
    public void setScaleFactor(float focusX, float focusY, float scaleFactor) {
        // Zoom stays between 1 and MAX_ZOOM.
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * scaleFactor));
        float applied = newZoom / zoom;
        // The offset scales about the focus, so the image point under the fingers stays under
        // them.
        translateX = (translateX + getWidth() / 2f - focusX) * applied + focusX - getWidth() / 2f;
        translateY = (translateY + getHeight() / 2f - focusY) * applied + focusY - getHeight() / 2f;
        zoom = newZoom;
        // Re-clamps the offset to the new limits, which shrink when zooming out.
        move(0, 0);
        applyTransform();
    }

    /**
     * Shows the image at its zoom and position.
     */
    public void applyTransform() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        RectF bounds = imageBounds();
        // FILL maps the whole intrinsic image onto the computed bounds.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), bounds, Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
        invalidate();
    }

    public void startAnimationFling(float vx, float vy) {
        lastFlingX = 0;
        lastFlingY = 0;
        // The fling starts at 0,0 and is bounded to four view sizes each way; only its deltas are
        // used.
        scroller.fling(0, 0, (int) vx, (int) vy, -getWidth() * 4, getWidth() * 4, -getHeight() * 4, getHeight() * 4);
        postInvalidateOnAnimation();
    }

    public void stopAnimationFling() {
        scroller.forceFinished(true);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The fling is applied as steps since the last frame, through move() so the image
            // limits still hold.
            move(scroller.getCurrX() - lastFlingX, scroller.getCurrY() - lastFlingY);
            lastFlingX = scroller.getCurrX();
            lastFlingY = scroller.getCurrY();
            applyTransform();
            postInvalidateOnAnimation();
        }
    }
}
