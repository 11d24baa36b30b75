/*
 * Stand-in for the 2D vector of an outside physics engine (physics.engine.math): only the
 * constructor the project calls, and its two values.
 */
package physics.engine.math;

public class Vector2 {

    public final float x;
    public final float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
