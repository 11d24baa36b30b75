package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;

/**
 * The gesture listener of a physics element: a touch on the element of a draggable body grabs the
 * body (the touch goes to that element, whose touch listener picks its body), a scroll drags it by
 * the finger's moves, and the end of the gesture lets it go.
 */
public class PhysicsEventWellListener extends EventWellListener<LEPhysicsLight> {

    private final PhysicsLightSimulation simulation;
    private float lastX;
    private float lastY;

    public PhysicsEventWellListener(LEPhysicsLight element, PhysicsLightSimulation simulation) {
        super(element);
        this.simulation = simulation;
    }

    /**
     * A touch down grabs the draggable body under it; scrolls are taken while a body is grabbed;
     * a touch up lets it go.
     */
    @Override
    public boolean handleGesture(GestureType type, GestureDirection direction, Constants.Point screenPoint) {
        if (type == GestureType.OnDown) {
            // Drops any body left grabbed by an earlier gesture before trying to grab under the
            // new touch.
            simulation.clearDraggedBody();
            grab(screenPoint);
        } else if (type == GestureType.TouchUp) {
            release();
        } else if (type == GestureType.ScrollHorizontal || type == GestureType.ScrollVertical) {
            // Scrolls are left unhandled when no body is grabbed, so they can go elsewhere.
            return simulation.hasDraggedBody() && super.handleGesture(type, direction, screenPoint);
        }
        return super.handleGesture(type, direction, screenPoint);
    }

    private void grab(Constants.Point screenPoint) {
        lastX = (float) screenPoint.x;
        lastY = (float) screenPoint.y;
        for (PhysicsBody body : simulation.getBodies()) {
            // Only draggable bodies are tried. Their element is looked up among the container's
            // children by the body's image id.
            LayoutElement<?> element = body.isDraggable() ? layoutElement.getLayoutContainerParent().getChildrenCollection().get(body.getIdImg()) : null;
            if (element == null || !element.isShown() || !element.getRectInScreenPhone().contains(screenPoint)) continue;
            Constants.Rect rect = element.getRectInScreenPhone();
            long now = SystemClock.uptimeMillis();
            // The down event uses element-local coordinates. For example, a touch at (300, 500) on
            // an element at (250, 400) becomes (50, 100).
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) (screenPoint.x - rect.origin.x), (float) (screenPoint.y - rect.origin.y), 0);
            // The element's touch listener is what marks the body as dragged, so the check comes
            // after the dispatch.
            element.dispatchTouchEvent(down);
            down.recycle();
            // The first element that grabs a body wins, and the bodies after it are not tried.
            if (simulation.hasDraggedBody()) return;
        }
    }

    private void release() {
        // Both TouchUp and the end of the gesture call this, so the guard makes the second call do
        // nothing.
        if (!simulation.hasDraggedBody()) return;
        simulation.onDragRelease();
        // This sets the handler's released flag only if it was told earlier that a drag had
        // started.
        simulation.getCollisionHandler().setDragging(false);
        simulation.clearDraggedBody();
    }

    /** Drags the grabbed body by the finger's move since the last one. */
    @Override
    public GestureResult handleMotionEvent(MotionEvent event, float distance) {
        return drag(event);
    }

    @Override
    public GestureResult onScrollEvent(MotionEvent event, float distanceY) {
        return drag(event);
    }

    private GestureResult drag(MotionEvent event) {
        if (event == null || !simulation.hasDraggedBody()) return GestureResult.NotHandled;
        // Scroll distances: the last position minus the new one, as the simulation takes them.
        simulation.onDragMove(new PointF(lastX - event.getRawX(), lastY - event.getRawY()));
        // Raw coordinates are screen coordinates, so the body's own movement does not change the
        // next delta. For example, going from 100 to 130 gives -30.
        lastX = event.getRawX();
        lastY = event.getRawY();
        return GestureResult.Handled;
    }

    @Override
    public boolean onGestureEnd(GestureType type, GestureDirection direction) {
        release();
        return super.onGestureEnd(type, direction);
    }
}
