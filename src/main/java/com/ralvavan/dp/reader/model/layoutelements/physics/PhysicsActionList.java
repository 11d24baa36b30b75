package com.ralvavan.dp.reader.model.layoutelements.physics;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The generic actions of a physics element's collisions: the action tag inside a collision tag,
 * which the physics element runs itself when the collision happens.
 */
public class PhysicsActionList {

    /**
     * Keys are compared by identity, so each collision object keeps its own action even if two
     * collision tags name the same bodies and type.
     */
    private final Map<PhysicsCollisionAction, AveGenAction> actions = new IdentityHashMap<PhysicsCollisionAction, AveGenAction>();

    /** Sets the action that the collision runs. */
    public void put(PhysicsCollisionAction collision, AveGenAction action) {
        // A second put for the same collision replaces its action.
        actions.put(collision, action);
    }

    /** @return the action of the collision, or null */
    public AveGenAction getAveActionsList(PhysicsCollisionAction collision) {
        // Null for a collision that was never put.
        return actions.get(collision);
    }
}
