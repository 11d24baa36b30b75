package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.Point;
import android.graphics.PointF;

import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jbox2d.dynamics.Body;

/**
 * A body of a physics element (child tag "body"): the element it drives, its shapes and how it
 * moves. Its positions are set by the simulation, which also keeps it as its JBox2D body's data.
 */
public class PhysicsBody {

    private String bodyName;
    private String idBody;
    private String idImg;
    private boolean draggable;
    private boolean dropable;
    private boolean enable = true;
    /**
     * Keeps the enable state read from the document, so enable can change while the simulation
     * runs and this one still tells how the body started.
     */
    private boolean wasEnable = true;
    private boolean isStatic;
    private boolean fixedRot;
    private float angle;
    private float previousAngle;
    private float linearDamping;
    /**
     * Default category is the first bit; the default mask 0xFFFF collides with all sixteen
     * categories.
     */
    private int collisionType = 0x0001;
    private int filterList = 0xFFFF;
    /**
     * The positions are null until set; readAttributes never sets them.
     */
    private PointF pos;
    private PointF posOrigin;
    private PointF posCurrent;
    private Point size;
    private Body body;
    /**
     * The getter hands out this list itself, not a copy, so shapes are added to it directly.
     */
    private final List<PhysicsShape> shapeList = new ArrayList<PhysicsShape>();

    /**
     * Reads the attributes of a body tag: bodyName, idImg (the element it drives), static,
     * draggable, dropable, enable, fixedRot, angle (degrees), linearDamping, collisionType and
     * filterList (the collision category and mask bits).
     */
    public void readAttributes(Map<String, String> a) {
        // A missing bodyName leaves both the name and the id null.
        bodyName = a.get("bodyName");
        // The id starts as the body name; setIdBody can later change it apart from the name.
        idBody = bodyName;
        idImg = a.get("idImg");
        isStatic = Constants.parseBoolean(a.get("static"));
        draggable = Constants.parseBoolean(a.get("draggable"));
        dropable = Constants.parseBoolean(a.get("dropable"));
        // A missing enable attribute means enabled; any other value goes through parseBoolean.
        enable = a.get("enable") == null || Constants.parseBoolean(a.get("enable"));
        // Both states start equal, so the body starts as the document gives it.
        wasEnable = enable;
        fixedRot = Constants.parseBoolean(a.get("fixedRot"));
        // A value that is not a number throws NumberFormatException; no attribute gives 0.
        angle = a.get("angle") == null ? 0 : Float.parseFloat(a.get("angle"));
        linearDamping = a.get("linearDamping") == null ? 0 : Float.parseFloat(a.get("linearDamping"));
        // Without these attributes the defaults stay: category 0x0001 and mask 0xFFFF.
        if (a.get("collisionType") != null) collisionType = Constants.parseInt(a.get("collisionType"));
        if (a.get("filterList") != null) filterList = Constants.parseInt(a.get("filterList"));
    }

    public String getBodyName() {
        return bodyName;
    }

    public void setBodyName(String bodyName) {
        this.bodyName = bodyName;
    }

    public String getIdBody() {
        return idBody;
    }

    public void setIdBody(String idBody) {
        this.idBody = idBody;
    }

    /** @return the id of the element the body drives */
    public String getIdImg() {
        return idImg;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isDropable() {
        return dropable;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** @return true when the body was enabled at the start */
    public boolean isWasEnable() {
        return wasEnable;
    }

    public void setWasEnable(boolean wasEnable) {
        this.wasEnable = wasEnable;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public boolean isFixedRot() {
        return fixedRot;
    }

    /** @return the angle: degrees as the document gives it, radians once the world steps */
    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setPreviousAngle(float previousAngle) {
        this.previousAngle = previousAngle;
    }

    public float getLinearDamping() {
        return linearDamping;
    }

    /** @return the collision category bits */
    public int getCollisionType() {
        return collisionType;
    }

    /** @return the collision mask bits: the categories the body collides with */
    public int getFilterList() {
        return filterList;
    }

    public PointF getPos() {
        return pos;
    }

    public void setPos(PointF pos) {
        this.pos = pos;
    }

    public PointF getPosOrigin() {
        return posOrigin;
    }

    public void setPosOrigin(PointF posOrigin) {
        this.posOrigin = posOrigin;
    }

    public PointF getPosCurrent() {
        return posCurrent;
    }

    public void setPosCurrent(PointF posCurrent) {
        this.posCurrent = posCurrent;
    }

    /** @return the size of the body's element in pixels */
    public Point getSize() {
        return size;
    }

    public void setSize(Point size) {
        this.size = size;
    }

    /** @return the body in the world, or null before the simulation starts */
    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    public List<PhysicsShape> getShapeList() {
        return shapeList;
    }
}
