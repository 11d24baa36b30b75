package com.ralvavan.dp.reader.layoutelements.actions;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

import java.util.List;

/**
 * @class ActionFrameEventWell
 * Class extending EventWellListener to handle a specific layout element.
 *
 * This class is a specialized Event Well Listener which handles Single Tap Confirmed
 * events only.
 *
 */
public class ActionFrameEventWell extends EventWellListener<LEActionFrame> {
	
	/**
	 * Simple Constructor.
	 * @param layoutElement - LEActionFrame instance
	 */
	public ActionFrameEventWell(LEActionFrame layoutElement) {
		super(layoutElement);
	}
	
	@Override
	public boolean onGestureStart(GestureListener.GestureType gesture, GestureListener.GestureDirection direction) {
		// Gestures are never claimed at their start; only handleGesture may consume them.
		return false;
	}

	@Override
	public boolean handleGesture(GestureListener.GestureType gesture,
                                 GestureListener.GestureDirection direction, Constants.Point location) {
		boolean isHandled = super.handleGesture(gesture, direction, location);
		// Only gestures that the base listener accepted are considered further.
		if (isHandled){
			
			if (gesture == GestureListener.GestureType.SingleTapUpConfirmed) {
		        
                // Get click actions.
                LEFrameDescription layoutElementDescription = (LEFrameDescription)getLayoutElement().getLayoutElementDescription();
                List<AveActionDescription> clickActions = layoutElementDescription.getAveActions(AveActionDescription.TriggerType.Click);

				// Dispatch click actions.
				for (AveActionDescription action : clickActions)
					getLayoutElement().dispatchAction(action);

				// A tap counts as handled only when at least one click action existed. Otherwise
				// it falls through to whatever lies below.
				isHandled = clickActions.size() > 0;

			}
			else {
				// Every gesture other than a confirmed single tap is left unconsumed.
				isHandled = false;
			}
		}
		return isHandled;
	}

	@Override
	public boolean onGestureEnd(GestureListener.GestureType gesture, GestureListener.GestureDirection direction) {
		return false;
	}
}
