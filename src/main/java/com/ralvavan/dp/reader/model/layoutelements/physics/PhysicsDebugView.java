package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;

import java.util.List;

import org.jbox2d.common.Vec2;

/**
 * Draws the outline of each body of a physics element where the world has it, over the page
 * (debugging). World units are 50 pixels, y up.
 */
public class PhysicsDebugView extends View {

    private final List<PhysicsBody> bodies;
    private final Constants.Rect bounds;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float scale = 1;

    public PhysicsDebugView(Context context, List<PhysicsBody> bodies, Constants.Rect bounds) {
        super(context);
        this.bodies = bodies;
        this.bounds = bounds;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(2);
    }

    /** Sets the scale of the page the bodies are drawn on. */
    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is clipped to the element's bounds; the matching restore follows the loop.
        canvas.save();
        canvas.clipRect(bounds.toRectF());
        for (PhysicsBody body : bodies) {
            // Skips bodies not yet in the world, and bodies whose size is still unknown.
            if (body.getBody() == null || body.getSize() == null) continue;
            Vec2 position = body.getBody().getPosition();
            // World units to page pixels: 50 pixels a unit, times the page scale. Example: x 2.0
            // at scale 1.5 gives 150 px.
            float x = position.x * 50 * scale;
            // Negated because world y goes up and canvas y goes down.
            float y = -position.y * 50 * scale;
            canvas.save();
            // Radians to degrees, negated because flipping y turns a counter-clockwise world turn
            // into a clockwise one on the canvas.
            canvas.rotate((float) (-body.getBody().getAngle() * 180 / Math.PI), x, y);
            canvas.drawRect(x - body.getSize().x / 2f, y - body.getSize().y / 2f, x + body.getSize().x / 2f, y + body.getSize().y / 2f, paint);
            canvas.restore();
        }
        canvas.restore();
        // The bodies move on their own: draw again on the next frame.
        postInvalidateOnAnimation();
    }
}
