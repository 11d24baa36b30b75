/*
 * Stand-in for the obfuscated JBox2D 2.2.1.1 (a.b.*): c is org.jbox2d.dynamics.BodyType.
 */
package a.b.d;

import org.jbox2d.dynamics.BodyType;

public enum c {
    STATIC, DYNAMIC;

    BodyType toJBox2D() {
        return BodyType.valueOf(name());
    }
}
