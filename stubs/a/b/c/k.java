/*
 * Stand-in for the obfuscated JBox2D 2.2.1.1 that the app was built with (a.b.*, mapping in
 * README): k is org.jbox2d.common.Vec2, a 2D vector in world units.
 */
package a.b.c;

public class k {

    /** x */
    public float a_5;
    /** y */
    public float b;

    public k() {
    }

    public k(float x, float y) {
        a_5 = x;
        b = y;
    }

    /** Vec2.set(x, y). */
    public k a(float x, float y) {
        a_5 = x;
        b = y;
        return this;
    }
}
