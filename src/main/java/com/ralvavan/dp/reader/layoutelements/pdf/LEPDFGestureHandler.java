/*
 * Decides which gestures a PDF element consumes. A gesture passes only if the inherited handler
 * accepts it and the element is visible. A confirmed single tap runs every Click action of the
 * element's description and is consumed only if there was at least one; touch-down and touch-up
 * are consumed under the same condition, so taps on elements without click actions fall through.
 * Every other gesture, long press included, is declined, as are gesture begin and end.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.view.View;

import com.ralvavan.dp.reader.engine.GestureListener.GestureDirection;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public class LEPDFGestureHandler extends EventWellListener<AbsLEPDF<?>> {

    public LEPDFGestureHandler(AbsLEPDF<?> element) {
        super(element);
    }

    @Override
    public boolean onGesture(GestureType gestureType, GestureDirection direction, Constants.Point touchPosition) {
        boolean result = super.onGesture(gestureType, direction, touchPosition);
        // Combined with &= so visibility can only clear the inherited result, never set it.
        result &= getLayoutElement().getVisibility() == View.VISIBLE;

        if (result) {
            if (gestureType == GestureType.LongPress) {
            }

            if (gestureType == GestureType.SingleTapUpConfirmed) {
                List<AveActionDescription> actionsToTrigger = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
                // Click actions run in the order the description lists them.
                for (AveActionDescription action : actionsToTrigger) {
                    getLayoutElement().performAction(action);
                }
                result = actionsToTrigger.size() > 0;
            } else if (gestureType == GestureType.OnDown) {
                // The touch down gesture is only intercepted if this element has click actions
                result = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click).size() > 0;
            } else if (gestureType == GestureType.TouchUp) {
                // The touch up gesture is only intercepted if this element has click actions
                result = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click).size() > 0;
            } else {
                // Any other gesture type that passed the checks is declined.
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean onGestureBegin(GestureType gestureType, GestureDirection direction) {
        // Declines the start of every gesture regardless of type or direction.
        return false;
    }

    @Override
    public boolean onGestureEnd(GestureType gestureType, GestureDirection direction) {
        // Declines the end of every gesture, like onGestureBegin.
        return false;
    }
}
