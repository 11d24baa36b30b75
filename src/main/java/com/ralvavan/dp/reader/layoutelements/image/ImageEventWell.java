/*
 * Turns gestures on an image element into button presses, click actions and full-screen display.
 * handleEvent first asks the base listener whether the gesture hit the element and only counts it
 * while the element is visible. The result tells the caller whether the gesture was consumed.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.view.View;

import com.ralvavan.dp.reader.engine.GestureListener.GestureDirection;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.List;

public class ImageEventWell extends EventWellListener<LEImage>
{
	public ImageEventWell(LEImage layoutElement)
	{
		super(layoutElement);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleEvent(GestureType gestureType, GestureDirection direction, Constants.Point currentPoint)
	{
		boolean visible = (getLayoutElement().getVisibility() == View.VISIBLE);
		// The non-short-circuit & still calls super.handleEvent when the view is hidden.
		boolean touch = super.handleEvent(gestureType, direction, currentPoint) & visible;

		if (touch)
		{
			// Button mode
			if (gestureType == GestureType.OnDown)
			{
				// On a press, only button images react and consume the event.
				if (getLayoutElement().getLayoutElementDescription().isButton())
				{
					getLayoutElement().pressButton();
					touch = true;
				}
				else
				{
					touch = false;
				}
			}
			// Button mode
			else if (gestureType == GestureType.TouchUp && getLayoutElement().getLayoutElementDescription().isButton())
			{
				getLayoutElement().releaseButton();
				touch = true;
			}
			else
			{
				// Every other gesture starts as not consumed here; a tap or double tap below can
				// set it back to consumed.
				touch = false;
			}

			if (gestureType == GestureType.SingleTapUpConfirmed)
			{
				// Button mode
				if (getLayoutElement().getLayoutElementDescription().isButton())
				{
					getLayoutElement().releaseButton();
					touch = true;
				}
				
				boolean handled = false;
				// A tap dispatches every Click action; the tap counts as handled only when at
				// least one action exists or the image is a button.
				List<AveActionDescription> aveActions = ((LEImageDescription) getLayoutElement().getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);
				for (AveActionDescription actionDescription : aveActions)
				{
					getLayoutElement().dispatchAction(actionDescription);
					handled = true;
				}
				
				touch |= handled;
			}

			// If fullscreen
			if (getLayoutElement().getLayoutElementDescription().isFullScreen() && gestureType.equals(GestureType.DoubleTap))
			{
				// A double tap opens full screen only when the description allows it.
				getLayoutElement().showFullScreen();
				touch = true;
			}
		}
		else
		{
			// A gesture that misses the element or hits it while hidden releases a pressed button,
			// so the button does not stay down.
			if (getLayoutElement().getLayoutElementDescription().isButton())
			{
				getLayoutElement().releaseButton();
			}
		}

		return touch;
	}

	@Override
	public boolean acceptsGesture(GestureType gestureType, GestureDirection direction)
	{
		// The element never claims gestures ahead of others.
		return false;
	}

	@Override
	public boolean isGestureConsumed(GestureType gestureType, GestureDirection direction)
	{
		return false;
	}
}
