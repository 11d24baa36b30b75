/*
 * Stand-in for the obfuscated JBox2D 2.2.1.1 (a.b.*): a_2 is org.jbox2d.dynamics.Body, here a thin
 * wrapper of one. The world is stepped on a timer thread while the UI thread moves bodies, so
 * every call holds the body's world (the lock the world wrapper m takes too).
 */
package a.b.d;

import a.b.c.k;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.FixtureDef;

import physics.engine.math.Vector2;

public class a_2 {

    final Body body;

    a_2(Body body) {
        this.body = body;
    }

    /** createFixture(def). */
    public void a(g def) {
        FixtureDef fixture = new FixtureDef();
        fixture.shape = def.a.toJBox2D();
        fixture.friction = def.c;
        fixture.restitution = def.d;
        fixture.density = def.e;
        fixture.isSensor = def.f;
        fixture.filter.categoryBits = def.g.a;
        fixture.filter.maskBits = def.g.b;
        synchronized (body.getWorld()) {
            body.createFixture(fixture);
        }
    }

    /** getPosition(), a copy. */
    public k b() {
        synchronized (body.getWorld()) {
            return new k(body.getPosition().x, body.getPosition().y);
        }
    }

    /** getAngle(), in radians. */
    public float c() {
        synchronized (body.getWorld()) {
            return body.getAngle();
        }
    }

    /** getUserData(). */
    public Object m() {
        return body.getUserData();
    }

    /** getNext(), null after the last body. */
    public a_2 l() {
        synchronized (body.getWorld()) {
            return body.getNext() == null ? null : new a_2(body.getNext());
        }
    }

    /** setUserData(data). */
    public void a(Object data) {
        body.setUserData(data);
    }

    /** setTransform(position, angle). */
    public void a(k position, float angle) {
        synchronized (body.getWorld()) {
            body.setTransform(new Vec2(position.a_5, position.b), angle);
        }
    }

    /** setLinearVelocity(velocity). */
    public void a(k velocity) {
        synchronized (body.getWorld()) {
            body.setLinearVelocity(new Vec2(velocity.a_5, velocity.b));
        }
    }

    /** setBullet(bullet). */
    public void a(boolean bullet) {
        synchronized (body.getWorld()) {
            body.setBullet(bullet);
        }
    }

    /** setAwake(awake). */
    public void b(boolean awake) {
        synchronized (body.getWorld()) {
            body.setAwake(awake);
        }
    }

    /** setActive(active). */
    public void c(boolean active) {
        synchronized (body.getWorld()) {
            body.setActive(active);
        }
    }

    /** setFixedRotation(fixed). */
    public void d(boolean fixed) {
        synchronized (body.getWorld()) {
            body.setFixedRotation(fixed);
        }
    }

    /** setLinearDamping(damping). */
    public void c(float damping) {
        synchronized (body.getWorld()) {
            body.setLinearDamping(damping);
        }
    }

    /** setAngularDamping(damping). */
    public void d(float damping) {
        synchronized (body.getWorld()) {
            body.setAngularDamping(damping);
        }
    }

    /** Moves the body by the vector (world units), keeping its angle. */
    public void move(Vector2 vector) {
        synchronized (body.getWorld()) {
            body.setTransform(body.getPosition().add(new Vec2(vector.x, vector.y)), body.getAngle());
        }
    }
}
