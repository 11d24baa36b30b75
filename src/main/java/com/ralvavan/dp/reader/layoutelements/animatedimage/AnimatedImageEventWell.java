/*
 * Routes gestures that the base event well accepts to an LEAnimatedImage. A confirmed single tap
 * plays one loop and dispatches the description's click actions. A scroll along the configured
 * axis, or an OnDown, is turned into a synthetic ACTION_DOWN for the element's onDown, and its
 * result becomes the handled flag. Later scroll callbacks reach the element's onScroll only when
 * the description's direction matches the axis, and flings go straight to onFling. Direction 0 is
 * treated as horizontal and 1 as vertical.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;

import java.util.List;

/**
 * @class AnimatedImageEventWell
 * Class extending EventWellListener to handle a specific layout element
 * 
 * This class is a specialized Event Well Listener which handles single taps, which play one loop
 * and dispatch the click actions, and forwards scroll and fling gestures to the animated image.
 * 
 */
public class AnimatedImageEventWell extends EventWellListener<LEAnimatedImage> {

    /**
     * Simple Constructor.
     * 
     * @param layoutElement
     *            LEAnimatedImage instance
     */
    public AnimatedImageEventWell(LEAnimatedImage layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean onGestureStart(GestureListener.GestureType gesture,
                                  GestureListener.GestureDirection direction) {
        return false;
    }

    @Override
    public boolean handleGesture(GestureListener.GestureType gesture,
                                 GestureListener.GestureDirection direction, Constants.Point location) {
        
        // Nothing below runs unless the base class accepts the gesture; otherwise false is
        // returned as is.
        boolean isHandled = super.handleGesture(gesture, direction, location);
        if (isHandled) {

            if (gesture == GestureListener.GestureType.SingleTapUpConfirmed) {
                getLayoutElement().playOneLoop();

                // Get click actions.
                LEAnimatedImageDescription layoutElementDescription = getLayoutElement().getLayoutElementDescription();
                List<AveActionDescription> clickActions = layoutElementDescription.getAveActions(AveActionDescription.TriggerType.Click);

                // Dispatch click actions.
                for (AveActionDescription action : clickActions)
                    getLayoutElement().dispatchAction(action);

                // A tap counts as handled only when at least one click action exists, even though
                // the loop was already started.
                isHandled = clickActions.size() > 0;
            }
            else {
                isHandled = false;

            }
            
            // Both branches below can overwrite the tap result: when a synthetic down event is
            // built, isHandled becomes whatever onDown returns.
            MotionEvent me = null;
            // A scroll is forwarded only along the axis the description configures: horizontal
            // scrolls when direction is 0, vertical ones when it is 1.
            if (((gesture == GestureListener.GestureType.ScrollHorizontal) && (getLayoutElement().getLayoutElementDescription().getDirection() == 0))
                    || ((gesture == GestureListener.GestureType.ScrollVertical) && (getLayoutElement().getLayoutElementDescription().getDirection() == 1))) {
                if (!(getLayoutElement().getLayoutElementDescription().getDirection() == -7)) {

                    // Only start a scroll that does not go past the first or last image
                    if (gesture == GestureListener.GestureType.ScrollHorizontal
                            && !(getLayoutElement().isAtFirstImage() && direction.equals(GestureListener.GestureDirection.Right))
                            && !(getLayoutElement().isAtLastImage() && direction.equals(GestureListener.GestureDirection.Left))) {
                        // For example, at the first image a rightward horizontal scroll builds no
                        // event, so isHandled keeps the false set for non-tap gestures.
                        me = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent
                                .ACTION_DOWN, (float) location.x, (float) location.y, 1f, 1f, 0, 0, 0f, 0, 0);
                    }
                    else if (gesture == GestureListener.GestureType.ScrollVertical
                            && !(getLayoutElement().isAtFirstImage() && direction.equals(GestureListener.GestureDirection.Bottom))
                            && !(getLayoutElement().isAtLastImage() && direction.equals(GestureListener.GestureDirection.Top))) {
                        me = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent
                                .ACTION_DOWN, (float) location.x, (float) location.y, 1f, 1f, 0, 0, 0f, 0, 0);
                    }

                }
            }
            else {
                if (gesture == GestureListener.GestureType.OnDown) {
                    // Any direction other than -7 gets a down event on OnDown, including values
                    // that are neither 0 nor 1.
                    if (!(getLayoutElement().getLayoutElementDescription().getDirection() == -7)) {
                        me = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent
                                .ACTION_DOWN, (float) location.x, (float) location.y, 1f, 1f, 0, 0, 0f, 0, 0);
                    }
                }
            }
            
            if (me != null) {
                // The event is recycled right after use, since MotionEvent.obtain takes it from a
                // shared pool.
                isHandled = getLayoutElement().onDown(me);
                me.recycle();
            }
        }
        return isHandled;
    }

    @Override
    public boolean onGestureEnd(GestureListener.GestureType gesture,
            GestureListener.GestureDirection direction) {
        return false;
    }

    @Override
    public GestureListener.GestureResult onDownEvent(MotionEvent motionEvent, float distanceX) {
        // Only horizontal elements (direction 0) react here. distanceX is passed as both
        // distances, with the same event as start and end.
        if(getLayoutElement().getLayoutElementDescription().getDirection() == 0){
            if (getLayoutElement().onScroll(motionEvent, motionEvent, distanceX, distanceX)) {
                return GestureListener.GestureResult.Handled;
            }
        }
        return GestureListener.GestureResult.NotHandled;
    }

    @Override
    public GestureListener.GestureResult onScrollEvent(MotionEvent motionEvent, float distanceY) {

        // This is the vertical counterpart: only direction 1 reacts, passing distanceY for both
        // distances.
        if(getLayoutElement().getLayoutElementDescription().getDirection() == 1) {
            if (getLayoutElement().onScroll(motionEvent, motionEvent, distanceY, distanceY)) {
                return GestureListener.GestureResult.Handled;
            }
        }
        return GestureListener.GestureResult.NotHandled;
    }

    @Override
    public boolean onFlingEvent(float velocityX, float velocityY) {
        // Flings are forwarded for every direction setting, with null events and only the
        // velocities.
        return getLayoutElement().onFling(null, null, velocityX, velocityY);
    }

    @Override
    public GestureListener.GestureResult onScaleEvent(float pScaleFactor, float pX0, float pY0) {
        // Pinch gestures are never handled by this element.
        return GestureListener.GestureResult.NotHandled;
    }
}
