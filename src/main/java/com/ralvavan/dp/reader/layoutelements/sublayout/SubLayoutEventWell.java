/*
 * Routes gestures from a sub-layout element to an ordered list of child gesture listeners, and
 * consults the children only when the element's description has a nonzero scroll direction.
 * handleGesture asks the children in list order and records which child took a horizontal or a
 * vertical scroll. scrollHorizontal, scrollVertical and canFling then go straight to that recorded
 * child. consumeGesture hands off to the recorded child and then forgets it. Pinch gestures are
 * either swallowed or passed to the current layout container's event well, depending on the
 * description's scale-gesture flag.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.GestureListener.GestureDirection;
import com.ralvavan.dp.reader.engine.GestureListener.GestureResult;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;

import java.util.ArrayList;
import java.util.List;

public class SubLayoutEventWell extends EventWellListener<LESubLayout>
{
    /**
     * Child that accepted the most recent horizontal scroll in handleGesture; scrollHorizontal and
     * canFling use it until consumeGesture clears it.
     */
    private GestureListener horizontalChild;
    /**
     * Child that accepted the most recent vertical scroll; cleared by consumeGesture in the same
     * way as horizontalChild.
     */
    private GestureListener verticalChild;
    /**
     * Order matters: earlier entries are asked first and the first one that accepts wins; addChild
     * keeps entries unique.
     */
    List<GestureListener> children = new ArrayList<GestureListener>();

    public SubLayoutEventWell(LESubLayout layoutElement)
    {
        super(layoutElement);
    }

    @Override
    public boolean handleGesture(GestureType gestureType, GestureDirection direction, Point point)
    {
        // Children are asked only when the base listener catches the gesture; otherwise false is
        // returned at once.
        boolean res = super.handleGesture(gestureType, direction, point);
        if (res)
        {
            // From here res means whether a child or the rules below take the gesture, not the
            // base result.
            res = false;
            for (int i = 0; res == false && i < this.children.size(); i++)
            {
                GestureListener gesture = this.children.get(i);
                // With scroll direction 0 no child is asked, so scrolls are never handed down.
                if (this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0)
                {
                    res = gesture.handleGesture(gestureType, direction, point);
                    if (res)
                    {
                        // Recording the child lets the following scroll calls skip the search and
                        // stay with the same child for the whole drag.
                        if (gestureType == GestureType.ScrollHorizontal)
                            this.horizontalChild = gesture;
                        if (gestureType == GestureType.ScrollVertical)
                            this.verticalChild = gesture;
                    }
                }
            }
            // A fling is caught when one child holds both the horizontal and the vertical scroll,
            // even if no child accepted the fling itself.
            if ((gestureType == GestureType.Fling) && (this.horizontalChild == this.verticalChild) && (this.horizontalChild != null))
                res = true;

            if (gestureType.equals(GestureType.DoubleTap))
            {
            }
            /**
             * Need to check ScrollDirection and zoomEnable. When scroll horizontal or vertical, the pinch don't need to be catch. By this way, if the zoomEnable is
             * YES, we catch the pinch but do nothing else.
             **/
            if (gestureType.equals(GestureType.Scale) && !res)
            {
                // Only a pinch that no child took reaches here, and it is caught only when both
                // scrolling and the scale flag are on.
                res = this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0
                        && this.getLayoutElement().getLayoutElementDescription().isScaleGestureEnable();
            }

        }
        return res;
    }

    @Override
    public boolean consumeGesture(GestureType gestureType, GestureDirection direction)
    {
        boolean res = false;
        // A recorded scroll child gets the consume call and is then dropped, so the next scroll
        // starts a fresh search in handleGesture.
        if ((gestureType == GestureType.ScrollHorizontal) && (this.horizontalChild != null))
        {
            res = this.horizontalChild.consumeGesture(gestureType, direction);
            this.horizontalChild = null;
        }
        else if ((gestureType == GestureType.ScrollVertical) && (this.verticalChild != null))
        {
            res = this.verticalChild.consumeGesture(gestureType, direction);
            this.verticalChild = null;
        }
        else
        {
            // With no recorded child for this gesture, children are tried in order until one
            // consumes it.
            for (int i = 0; res == false && i < this.children.size(); i++)
            {
                GestureListener gesture = this.children.get(i);
                res = gesture.consumeGesture(gestureType, direction);
            }
        }
        return res;
    }

    @Override
    public GestureResult scrollHorizontal(MotionEvent e, float distance)
    {
        // A negative distance maps to Right, anything else to Left; for example -12 gives Right
        // and 0 gives Left.
        GestureDirection direction = distance < 0 ? GestureDirection.Right : GestureDirection.Left;
        boolean isHandled = false;
        GestureResult result = GestureResult.NotHandled;

        // When a child is recorded it is the only candidate; if it refuses this direction the
        // result stays NotHandled and no other child is tried.
        if (this.horizontalChild != null)
        {
            isHandled = this.horizontalChild.acceptsGesture(GestureType.ScrollHorizontal, direction);
            result = isHandled ? this.horizontalChild.scrollHorizontal(e, distance) : result;
        }
        else if (this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0)
        {
            // With no recorded child, the first child that accepts the direction does the scroll
            // and its result is returned.
            for (int i = 0; isHandled == false && i < this.children.size(); i++)
            {
                GestureListener gesture = this.children.get(i);
                isHandled = gesture.acceptsGesture(GestureType.ScrollHorizontal, direction);
                result = isHandled ? gesture.scrollHorizontal(e, distance) : result;
            }
        }
        return result;
    }

    @Override
    public GestureResult scrollVertical(MotionEvent e, float distance)
    {
        GestureDirection direction = distance < 0 ? GestureDirection.Bottom : GestureDirection.Top;

        boolean isHandled = false;
        GestureResult result = GestureResult.NotHandled;

        if (this.verticalChild != null)
        {
            isHandled = this.verticalChild.acceptsGesture(GestureType.ScrollVertical, direction);
            result = isHandled ? this.verticalChild.scrollVertical(e, distance) : result;
        }
        else if (this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0)
        {
            for (int i = 0; isHandled == false && i < this.children.size(); i++)
            {
                GestureListener gesture = this.children.get(i);
                isHandled = gesture.acceptsGesture(GestureType.ScrollVertical, direction);
                result = isHandled ? gesture.scrollVertical(e, distance) : result;
            }
        }
        return result;
    }

    @Override
    public boolean canFling(float dx, float dy)
    {
        // The horizontal child is asked before the vertical one; the result is false when
        // scrolling is off or no scroll child is recorded.
        return this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0 ? (this.horizontalChild != null ? this.horizontalChild
                .canFling(dx, dy) : (this.verticalChild != null ? this.verticalChild.canFling(dx, dy) : false)) : false;
    }

    /**
     * A listener that is already present is left where it is; isFront puts a new one first so it
     * gets the first chance in every loop.
     */
    public void addChild(GestureListener gesture, boolean isFront)
    {
        if (!this.children.contains(gesture))
        {
            if (isFront)
                this.children.add(0, gesture);
            else
                this.children.add(gesture);
        }
    }

    public void removeChild(GestureListener gesture)
    {
        if (this.children.contains(gesture))
        {
            this.children.remove(gesture);
        }
    }

    @Override
    public boolean acceptsGesture(GestureType gestureType, GestureDirection direction)
    {
        // Accepts every type and direction; the filtering is done in handleGesture and the scroll
        // methods.
        return true;
    }

    /**
     * Gives callers the base class decision without the child routing done in handleGesture.
     */
    public boolean handleGestureBase(GestureType gestureType, GestureDirection direction, Point point)
    {
        return super.handleGesture(gestureType, direction, point);
    }
    
    @Override
    public GestureResult onScale(float scaleFactor, float focusX, float focusY)
    {
        GestureResult result  = GestureResult.DispatchNotHandled;
        /**
        * Need to check ScrollDirection and zoomEnable. When scroll horizontal or vertical, the pinch don't need to be catch. By this way, if the zoomEnable is
        * YES, we catch the pinch but do nothing else.
        **/
        if (this.getLayoutElement().getLayoutElementDescription().getScrollDirection() != 0 && this.getLayoutElement().getLayoutElementDescription().isScaleGestureEnable())
        {
            // Otherwise DispatchNotHandled is returned and the container is not told about the
            // pinch.
            result = this.getLayoutElement().getCurrentLayoutContainer().getEventWellListener().onScale(scaleFactor, focusX, focusY);
        }
        return result;
    }
}
