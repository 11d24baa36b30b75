/*
 * Stand-in for the obfuscated JBox2D 2.2.1.1 (a.b.*): m is org.jbox2d.dynamics.World, here a thin
 * wrapper of one. Every call holds the JBox2D world, so a step on the timer thread and the UI
 * thread's changes to bodies do not overlap.
 */
package a.b.d;

import a.b.c.k;

import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.World;

public class m {

    private final World world;

    public m(k gravity) {
        world = new World(new Vec2(gravity.a_5, gravity.b));
    }

    /** setWarmStarting(on). */
    public void b(boolean on) {
        synchronized (world) {
            world.setWarmStarting(on);
        }
    }

    /** setAllowSleep(allow). */
    public void a(boolean allow) {
        synchronized (world) {
            world.setAllowSleep(allow);
        }
    }

    /** setContactListener(listener). */
    public void a(ContactListener listener) {
        synchronized (world) {
            world.setContactListener(listener);
        }
    }

    /** createBody(def). */
    public a_2 a(b_2 def) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = def.a_5.toJBox2D();
        bodyDef.userData = def.b;
        bodyDef.position.set(def.c_3.a_5, def.c_3.b);
        bodyDef.angle = def.d;
        synchronized (world) {
            return new a_2(world.createBody(bodyDef));
        }
    }

    /** destroyBody(body). */
    public void a(a_2 body) {
        synchronized (world) {
            world.destroyBody(body.body);
        }
    }

    /** step(timeStep, velocityIterations, positionIterations). */
    public void a(float timeStep, int velocityIterations, int positionIterations) {
        synchronized (world) {
            world.step(timeStep, velocityIterations, positionIterations);
        }
    }

    /** setGravity(gravity). */
    public void a(k gravity) {
        synchronized (world) {
            world.setGravity(new Vec2(gravity.a_5, gravity.b));
        }
    }

    /** getBodyList(), null when the world has no body. */
    public a_2 c() {
        synchronized (world) {
            return world.getBodyList() == null ? null : new a_2(world.getBodyList());
        }
    }

    /** clearForces(). */
    public void b() {
        synchronized (world) {
            world.clearForces();
        }
    }
}
