/*
 * Stand-in for the obfuscated JBox2D 2.2.1.1 (a.b.*): f is org.jbox2d.collision.shapes.Shape, the
 * base of the circle (b) and polygon (e) shapes.
 */
package a.b.b.b;

import org.jbox2d.collision.shapes.Shape;

public abstract class f {

    /** @return the JBox2D shape this one stands for */
    public abstract Shape toJBox2D();
}
