/*
 * Stand-in for the obfuscated JBox2D 2.2.1.1 (a.b.*): e is org.jbox2d.dynamics.Filter, the
 * collision filter of a fixture.
 */
package a.b.d;

public class e {

    /** categoryBits */
    public int a = 0x0001;
    /** maskBits */
    public int b = 0xFFFF;
}
