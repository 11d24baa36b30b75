package com.ralvavan.dp.reader.layoutelements.physicslight;

import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

import java.util.List;

/**
 * Listens to the world's contacts (on the thread that steps it) and marks the collisions of the
 * physics element fulfilled: "contact" when their bodies touch, "contactEnd" when they part,
 * "TouchUpInside" while they touch (it counts once a drag ended, see {@link #isTouchUpInside()}).
 * The simulation runs the actions of fulfilled collisions.
 */
public class PhysicsCollisionHandler implements ContactListener {

    private final List<PhysicsCollisionAction> collisions;
    /**
     * These flags are volatile: the gesture code sets them, and the thread that steps the world
     * reads them.
     */
    private volatile boolean dragForceEnabled;
    private volatile boolean dragging;
    private volatile boolean released;

    /**
     * @param collisions the collisions to watch, or null
     */
    public PhysicsCollisionHandler(List<PhysicsCollisionAction> collisions) {
        this.collisions = collisions;
    }

    /**
     * Sets whether drags move bodies by force; such drags do not tell the handler when they
     * start or end.
     */
    public void setDragForceEnabled(boolean dragForceEnabled) {
        this.dragForceEnabled = dragForceEnabled;
    }

    /**
     * A body is being dragged (true), or the drag ended (false).
     */
    public void setDragging(boolean dragging) {
        // True only when a drag goes from true to false. Starting a new drag, or reporting the end
        // twice, clears it.
        released = this.dragging && !dragging;
        this.dragging = dragging;
    }

    /**
     * @return true once a drag ended (and until the next one starts), or always when drags move
     *         bodies by force
     */
    public boolean isTouchUpInside() {
        // Force drags never report their start or end, so every contact counts as a touch up.
        return released || dragForceEnabled;
    }

    @Override
    public void beginContact(Contact contact) {
        mark(contact, true);
    }

    @Override
    public void endContact(Contact contact) {
        mark(contact, false);
    }

    private void mark(Contact contact, boolean begin) {
        // With no collisions to watch, contacts are ignored.
        if (collisions == null) return;
        Object a = contact.getFixtureA().getBody().getUserData();
        Object b = contact.getFixtureB().getBody().getUserData();
        // Contacts involving a body without PhysicsBody user data are skipped.
        if (!(a instanceof PhysicsBody) || !(b instanceof PhysicsBody)) return;
        String nameA = ((PhysicsBody) a).getBodyName();
        String nameB = ((PhysicsBody) b).getBodyName();
        for (PhysicsCollisionAction collision : collisions) {
            if (!collision.concerns(nameA, nameB)) continue;
            String type = collision.getCollisionType();
            // TouchUpInside follows the contact: true on begin, false on end. Below, && binds
            // before ||, so "contact" fires on begin and "contactEnd" on end. Neither of those two
            // is ever set back to false here.
            if ("TouchUpInside".equals(type)) {
                collision.setFulfiled(begin);
            } else if ("contact".equals(type) && begin || "contactEnd".equals(type) && !begin) {
                collision.setFulfiled(true);
            }
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }
}
