package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsActionList;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A physics element: a world, framed by the element idWorld, whose bodies (child tags "body" with
 * "shape" children) drive sibling elements, and whose collisions (child tags "collision") run the
 * generic action inside them on the physics element.
 */
public class LEPhysicsLightDescription extends LayoutElementDescription {

    private String bGroundColor;
    private boolean accelerometer;
    private boolean debugActivate;
    /**
     * A gravity of 10 and a startBounceSize of 1 stay in place unless the document gives these
     * attributes.
     */
    private float gravity = 10;
    private boolean dragNDrop;
    private boolean maze;
    private float startBounceSize = 1;
    private String idWorld;
    private final List<PhysicsBody> bodyList = new ArrayList<PhysicsBody>();
    private List<PhysicsCollisionAction> collisionList;
    private final PhysicsActionList action = new PhysicsActionList();
    /**
     * currentBody and currentCollision exist only while parsing. They are the open child that
     * shapes and actions attach to.
     */
    private PhysicsBody currentBody;
    private PhysicsCollisionAction currentCollision;

    /**
     * Reads bGroundColor (#RRGGBBAA), accelerometer, debugActivate, gravity (m/s², down),
     * dragNDrop, maze, startBounceSize and idWorld (default: the element itself).
     */
    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        bGroundColor = a.get("bGroundColor");
        accelerometer = Constants.parseBoolean(a.get("accelerometer"));
        debugActivate = Constants.parseBoolean(a.get("debugActivate"));
        // Float.parseFloat throws NumberFormatException on a malformed value; only an absent
        // attribute keeps the default.
        if (a.get("gravity") != null) gravity = Float.parseFloat(a.get("gravity"));
        dragNDrop = Constants.parseBoolean(a.get("dragNDrop"));
        maze = Constants.parseBoolean(a.get("maze"));
        if (a.get("startBounceSize") != null) startBounceSize = Float.parseFloat(a.get("startBounceSize"));
        // Without idWorld, the world is framed by this element's own id.
        idWorld = a.get("idWorld") != null ? a.get("idWorld") : getID();
    }

    @Override
    public void readChild(String tag, Map<String, String> a, File documentFolder) {
        if (tag.equals("body")) {
            // Each body tag opens a new current body, and the following shapes attach to it.
            currentBody = new PhysicsBody();
            currentBody.readAttributes(a);
            bodyList.add(currentBody);
        } else if (tag.equals("shape") && currentBody != null) {
            PhysicsShape shape = new PhysicsShape();
            shape.readAttributes(a);
            currentBody.getShapeList().add(shape);
        } else if (tag.equals("collision")) {
            currentCollision = new PhysicsCollisionAction();
            currentCollision.readAttributes(a);
            // The list is made only on the first collision, so getCollisionList returns null, not
            // an empty list, when there is none.
            if (collisionList == null) collisionList = new ArrayList<PhysicsCollisionAction>();
            collisionList.add(currentCollision);
        }
    }

    @Override
    public void endChild(String tag) {
        // Clearing on the closing tag keeps later shapes and actions from attaching to a body or
        // collision that is already closed.
        if (tag.equals("body")) currentBody = null;
        if (tag.equals("collision")) currentCollision = null;
    }

    @Override
    public void addAction(String list, AveActionDescription action) {
        // Inside a collision, only an AveGenAction is stored against that collision. Any other
        // action type, or an action outside a collision, goes to the element's own lists.
        if (currentCollision != null && action instanceof AveGenAction) this.action.put(currentCollision, (AveGenAction) action);
        else super.addAction(list, action);
    }

    /** @return the background colour as #RRGGBBAA, or null */
    public String getBGroundColor() {
        return bGroundColor;
    }

    /** @return true when the device's tilt gives the gravity */
    public boolean getAccelerometer() {
        return accelerometer;
    }

    public boolean isDebugActivate() {
        return debugActivate;
    }

    public float getGravity() {
        return gravity;
    }

    public boolean isDragNDrop() {
        return dragNDrop;
    }

    public boolean isMaze() {
        return maze;
    }

    /** @return the scale the draggable bodies breathe from in drag and drop (1: none) */
    public float getStartBounceSize() {
        return startBounceSize;
    }

    /** @return the id of the element that frames the world */
    public String getIdWorld() {
        return idWorld;
    }

    /** @return the bodies; the simulation adds the walls of the world to them */
    public List<PhysicsBody> getBodyList() {
        return bodyList;
    }

    /** @return the collisions, or null when there is none */
    public List<PhysicsCollisionAction> getCollisionList() {
        return collisionList;
    }

    /** @return the actions of the collisions */
    public PhysicsActionList getAction() {
        return action;
    }
}
