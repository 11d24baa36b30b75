/*
 * Turns gestures on a toggle button into presses. A fired OnDown or TouchUp may toggle the button
 * on and dispatch its Click actions, depending on whether the description triggers on touch or on
 * release, and the image is grayed while pressed when the description asks for it. The pressed
 * flag links the two: TouchUp acts only after an OnDown was seen. A gesture the superclass does
 * not fire, or any gesture while the element is not visible, resets the flag and clears the gray
 * tint.
 */
package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.graphics.PorterDuff;
import android.view.View;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import java.util.List;

/**
 * {@link EventWellListener} associated to the {@link LEToggleButton}. 
 */
public class LEToggleButtonEventListener extends EventWellListener<LEToggleButton> {
	
    private boolean pressed = false;

    public LEToggleButtonEventListener(LEToggleButton element) {
		super(element);
	}

	@Override
	public boolean onGesture(GestureListener.GestureType actionType,
			GestureListener.GestureDirection direction,
			Constants.Point touchLocation) {
		
        boolean handled = false;
        // The superclass is always called first; visibility only gates its result.
        boolean eventWasFired = super.onGesture(actionType, direction, touchLocation)
                && getLayoutElement().getVisibility() == View.VISIBLE;
        
        if (eventWasFired) {
        
            if(actionType == GestureListener.GestureType.OnDown) {
                if(getLayoutElement().getLayoutElementDescription().getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnTouch) {
                    handled = performClickActions();
                }
                if(getLayoutElement().getLayoutElementDescription().isGrayedWhenPressed()) {
                    // 0x77000000 is a semi-transparent black drawn SRC_ATOP, so it darkens only
                    // the image's own pixels.
                    getLayoutElement().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    handled = true;
                }
                pressed = true;
            } else if(actionType == GestureListener.GestureType.TouchUp && pressed) {
                if(getLayoutElement().getLayoutElementDescription().getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnRelease) {
                    handled = performClickActions();
                }
                if(getLayoutElement().getLayoutElementDescription().isGrayedWhenPressed()) {
                    getLayoutElement().clearColorFilter();
                    handled = true;
                }
            } else if (actionType == GestureListener.GestureType.SingleTapUpConfirmed || actionType == GestureListener.GestureType.SingleTapUp) {
                // Taps count as handled without any action.
                return true;
            } else {
                return false;
            }
         } else {
            pressed = false;
            getLayoutElement().clearColorFilter();
         }
         
         return handled;
	}

	/**
	 * The button is toggled even when there are no Click actions, but the gesture counts as
	 * handled only when at least one action was dispatched.
	 */
	private boolean performClickActions() {
        getLayoutElement().setToggled(true);
        List<AveActionDescription> actionList = getLayoutElement().getLayoutElementDescription()
                .getAveActions(AveActionDescription.TriggerType.Click);
        for(AveActionDescription action : actionList) {
            getLayoutElement().dispatchAction(action);
        }
        
        return actionList.size() > 0;
    }

	@Override
	public boolean onScrollGesture(GestureListener.GestureType actionType,
			GestureListener.GestureDirection direction) {

		return false;
	}

	@Override
	public boolean onFlingGesture(GestureListener.GestureType actionType,
			GestureListener.GestureDirection direction) {

		return false;
	}

	
}
