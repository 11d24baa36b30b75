/*
 * Draws a circular progress arc in one of two modes. In indeterminate mode, a ValueAnimator counts
 * from 0 to 360 once a second, linearly and without end. Each update invalidates the view, and
 * onDraw uses the current value as the start angle of a 270° arc. The animator runs only while the
 * view is attached to a window, started and cancelled by the attach and detach callbacks and by
 * setIndeterminateEnabled. In the other mode, the arc covers the clamped progress, starting from
 * the top.
 */
package com.ralvavan.utils.widgets.spinner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A circular progress: a turning arc while indeterminate, else an arc of the progress (0 to 100).
 */
public class CycleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final ValueAnimator spinner = ValueAnimator.ofFloat(0, 360);
    private boolean indeterminate = true;
    private int progress;

    public CycleProgressBar(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // A 4 dp stroke, converted to pixels with the screen density.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        spinner.setDuration(1000);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (indeterminate) spinner.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        spinner.cancel();
        super.onDetachedFromWindow();
    }

    public void setIndeterminateEnabled(boolean enabled) {
        indeterminate = enabled;
        // Starts only when attached; otherwise onAttachedToWindow starts the animator later if the
        // view is still indeterminate.
        if (enabled && isAttachedToWindow()) spinner.start(); else spinner.cancel();
        invalidate();
    }

    /**
     * Stops the turning arc; the progress shows.
     */
    public void removeIndeterminateState() {
        setIndeterminateEnabled(false);
    }

    public void setProgress(int progress) {
        // Clamped into range, for example 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the stroke, which is centred on the oval, inside the
        // view's bounds.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (indeterminate) {
            canvas.drawArc(oval, (Float) spinner.getAnimatedValue(), 270, false, paint);
        } else {
            // -90° is the top of the circle, and the arc grows clockwise: progress 25 sweeps 90°.
            canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
        }
    }
}
