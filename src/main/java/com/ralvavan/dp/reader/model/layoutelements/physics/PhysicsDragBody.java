/*
 * Moves a chosen JBox2D body around by following scroll gestures. Call findCurrentBody with an id
 * before any scroll arrives. After that, each onScroll shifts the selected body's position by the
 * scroll distance. The shift happens while holding a lock on the body's world. The other gesture
 * callbacks do nothing except return fixed values.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

class PhysicsDragBody implements GestureDetector.OnGestureListener {

    public static final String TAG = "PhysicsDragBody";
    public static final int MIN_DIST = 100;

    /**
     * Kept as the caller's list, so bodies added to it later can still be found by id.
     */
    private final ArrayList<PhysicsBody> _bodyList;
    private PhysicsBody _currentBody;

    public PhysicsDragBody(ArrayList<PhysicsBody> bodyList) {
        _bodyList = bodyList;
    }

    /**
     * Scans the whole list, so when ids repeat the last match wins; an unknown id leaves the
     * earlier selection in place.
     */
    public void findCurrentBody(String idBody) {
        for (PhysicsBody physicsBody : _bodyList) {
            if (physicsBody.getIdBody().equals(idBody)) {
                _currentBody = physicsBody;
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // horizontal scroll distance is reversed to follow the finger
        distanceX *= -1;
        // Scroll distances go into the world position as they are, with no scaling; only the
        // horizontal sign is flipped.
        final Vec2 vector = new Vec2(distanceX, distanceY);
        // Throws if no body has been selected yet through findCurrentBody.
        // The body keeps its angle; the world is held as the timer thread steps it.
        final Body body = _currentBody.getBody();
        synchronized (body.getWorld()) {
            body.setTransform(body.getPosition().add(vector), body.getAngle());
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
