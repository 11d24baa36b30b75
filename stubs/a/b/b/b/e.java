/*
 * Stand-in for the obfuscated JBox2D 2.2.1.1 (a.b.*): e is
 * org.jbox2d.collision.shapes.PolygonShape.
 */
package a.b.b.b;

import a.b.c.k;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;

public class e extends f {

    private final PolygonShape shape = new PolygonShape();

    /** setAsBox(hx, hy): a box of those half extents. */
    public void a(float hx, float hy) {
        shape.setAsBox(hx, hy);
    }

    /** setAsBox(hx, hy, center, angle). */
    public void a(float hx, float hy, k center, float angle) {
        shape.setAsBox(hx, hy, new Vec2(center.a_5, center.b), angle);
    }

    @Override
    public Shape toJBox2D() {
        return shape;
    }
}
