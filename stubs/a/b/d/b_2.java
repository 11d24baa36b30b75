/*
 * Stand-in for the obfuscated JBox2D 2.2.1.1 (a.b.*): b_2 is org.jbox2d.dynamics.BodyDef; the
 * world (m) turns it into JBox2D's when it creates the body.
 */
package a.b.d;

import a.b.c.k;

public class b_2 {

    /** type */
    public c a_5 = c.STATIC;
    /** userData */
    public Object b;
    /** position */
    public k c_3 = new k();
    /** angle (radians) */
    public float d;
}
