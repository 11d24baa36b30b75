package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.PointF;

import com.ralvavan.dp.reader.model.Constants;

import java.util.Map;

/**
 * A shape of a physics body (child tag "shape" of a body): a circle or a square the size of the
 * body's element or, when compound, of the frame element it names, with its material.
 */
public class PhysicsShape {

    /** The kinds of shape. */
    public enum ShapeType {
        CIRCLE, SQUARE
    }

    private ShapeType type;
    private boolean isCompound;
    private String idFrame;
    /**
     * Defaults when the tag leaves them out: density 1, friction 0.2, elasticity 0.
     */
    private float density = 1;
    private float friction = 0.2f;
    private float elasticity;
    private boolean isSensor;
    /**
     * The sizes and offset are not read from the tag; they stay zero or null until set.
     */
    private float sizeCircle;
    private Constants.Size sizeSquare;
    private PointF offset;

    /**
     * Reads the attributes of a shape tag: type (circle or square), isCompound and idFrame (the
     * element whose frame gives the shape), density, friction, elasticity, isSensor.
     */
    public void readAttributes(Map<String, String> a) {
        // Matched without regard to case; a missing or other type leaves it null.
        type = "circle".equalsIgnoreCase(a.get("type")) ? ShapeType.CIRCLE : "square".equalsIgnoreCase(a.get("type")) ? ShapeType.SQUARE : null;
        isCompound = Constants.parseBoolean(a.get("isCompound"));
        idFrame = a.get("idFrame");
        // A value that is not a number throws NumberFormatException.
        if (a.get("density") != null) density = Float.parseFloat(a.get("density"));
        if (a.get("friction") != null) friction = Float.parseFloat(a.get("friction"));
        if (a.get("elasticity") != null) elasticity = Float.parseFloat(a.get("elasticity"));
        isSensor = Constants.parseBoolean(a.get("isSensor"));
    }

    /** @return the kind of shape, or null for an unknown one */
    public ShapeType getType() {
        return type;
    }

    public boolean getIsCompound() {
        return isCompound;
    }

    public String getIdFrame() {
        return idFrame;
    }

    public float getDensity() {
        return density;
    }

    public float getFriction() {
        return friction;
    }

    /** @return the restitution: 0 no bounce, 1 a full bounce */
    public float getElasticity() {
        return elasticity;
    }

    public boolean getIsSensor() {
        return isSensor;
    }

    /** @return the diameter of a circle in pixels */
    public float getSizeCircle() {
        return sizeCircle;
    }

    public void setSizeCircle(float sizeCircle) {
        this.sizeCircle = sizeCircle;
    }

    /** @return the size of a square in pixels */
    public Constants.Size getSizeSquare() {
        return sizeSquare;
    }

    public void setSizeSquare(Constants.Size sizeSquare) {
        this.sizeSquare = sizeSquare;
    }

    /** @return the centre of the shape from the body's centre, in pixels, y up */
    public PointF getOffset() {
        return offset;
    }

    public void setOffset(PointF offset) {
        this.offset = offset;
    }
}
