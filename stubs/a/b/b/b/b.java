/*
 * Stand-in for the obfuscated JBox2D 2.2.1.1 (a.b.*): b is org.jbox2d.collision.shapes.CircleShape.
 */
package a.b.b.b;

import a.b.c.k;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.Shape;

public class b extends f {

    /** m_radius */
    public float i;
    /** m_p, the centre in the body */
    public k a_5 = new k();

    @Override
    public Shape toJBox2D() {
        CircleShape shape = new CircleShape();
        shape.m_radius = i;
        shape.m_p.set(a_5.a_5, a_5.b);
        return shape;
    }
}
