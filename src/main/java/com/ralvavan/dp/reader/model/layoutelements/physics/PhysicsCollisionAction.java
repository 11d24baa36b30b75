package com.ralvavan.dp.reader.model.layoutelements.physics;

import java.util.Map;

/**
 * A collision of a physics element (child tag "collision"): two bodies, named by bodyA and bodyB,
 * and when their collision counts (collisionType "contact" as they touch, "contactEnd" as they
 * part, "TouchUpInside" when a body dragged onto the other is let go). Fulfilled once it happened,
 * until its action has run.
 */
public class PhysicsCollisionAction {

    private String collisionType;
    private String bodyA;
    private String bodyB;
    /**
     * Volatile, so a change made on one thread shows on the next read on another, with no lock.
     */
    private volatile boolean fulfiled;

    /**
     * Reads the attributes of a collision tag: collisionType, bodyA and bodyB (body names).
     */
    public void readAttributes(Map<String, String> a) {
        collisionType = a.get("collisionType");
        bodyA = a.get("bodyA");
        bodyB = a.get("bodyB");
    }

    public String getCollisionType() {
        return collisionType;
    }

    /**
     * @return true when the two names are those of the collision's bodies, in either order
     */
    public boolean concerns(String nameA, String nameB) {
        // The order of the names does not matter: (A, B) and (B, A) both match. A collision
        // missing either body name never matches.
        return bodyA != null && bodyB != null && (bodyA.equals(nameA) && bodyB.equals(nameB) || bodyA.equals(nameB) && bodyB.equals(nameA));
    }

    public boolean isFulfiled() {
        return fulfiled;
    }

    public void setFulfiled(boolean fulfiled) {
        this.fulfiled = fulfiled;
    }
}
