/*
 * Stand-in for the obfuscated JBox2D 2.2.1.1 (a.b.*): g is org.jbox2d.dynamics.FixtureDef; a body
 * (a_2) turns it into JBox2D's when it creates the fixture.
 */
package a.b.d;

import a.b.b.b.f;

public class g {

    /** shape */
    public f a;
    /** friction */
    public float c = 0.2f;
    /** restitution */
    public float d;
    /** density */
    public float e;
    /** isSensor */
    public boolean f;
    /** filter */
    public e g = new e();
}
