/*
 * Turns touch gestures on an LEVideo into playback actions. A confirmed single tap runs the
 * finished-media actions after an error, starts playback or opens full screen when nothing is
 * visibly playing, and toggles the controls once the player is prepared. A double tap opens full
 * screen when allowed. Gestures the base listener rejects clear the element's touch state.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.GestureListener.GestureDirection;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;

/**
 * Gesture listener for the video element
 * 
 */
public class VideoGestureListener extends EventWellListener<LEVideo>
{
	// =============================== //
	// CONSTRUCTORS //
	// =============================== //

	/**
	 * Create a gesture listener for given video element
	 * 
	 * @param video
	 *            The {@link LEVideo} to bind listener to
	 */
	public VideoGestureListener(LEVideo video)
	{
		super(video);
	}

	// =============================== //
	// OVERRIDE EventWellListener //
	// =============================== //

	@Override
	public boolean onTouchEvent(final GestureType gestureType, final GestureListener.GestureDirection direction,
			final Constants.Point globalTouchPoint)
	{
		boolean handled = super.onTouchEvent(gestureType, direction, globalTouchPoint);
		if (handled)
		{
			LEVideo element = getElement();
			if (gestureType == GestureType.SingleTapUpConfirmed)
			{
				// After a playback error, a tap runs every action bound to the finished-media
				// trigger.
				if (element.hasError())
				{
					for (AveActionDescription description : ((LEVideoDescription) element.getLayoutElementDescription())
							.getAveActions(AveActionDescription.TriggerType.FinishedMedia))
					{
						element.runAction(description);
					}
				}
				if (!element.isPlayingVisible())
				{
					element.setAllowedStart(true);

					if (!element.getLayoutElementDescription().isFullScreenOnly())
					{
						// An embedded video already prepared is not prepared again; the tap then
						// only toggles its controls below.
						if (!element.isPrepared())
						{
							element.startPlayback();
						}
					}
					else
					{
						element.openFullScreen();

					}
				}

				// Controls are toggled only once prepared, so a tap that just started preparation
				// leaves them hidden.
				if (element.isPrepared())
				{
					element.toggleControls();
				}
			}
			else if (gestureType == GestureType.DoubleTap)
			{
				if (element.getLayoutElementDescription().isCanGoFullScreen())
				{
					element.openFullScreen();
				}
				else
				{
					handled = false;
				}
			}
			else
			{
				// Other accepted gestures count as handled only when they are a plain single tap
				// up.
				handled = gestureType == GestureType.SingleTapUp;
			}
		}
		else
		{
			getElement().clearTouchState();
		}
		return handled;
	}

	@Override
	public boolean onGestureUnhandled(final GestureType gestureType, final GestureDirection direction)
	{
		// Gestures the listener did not handle are never claimed.
		return false;
	}
}
