/*
 * Same pan handling as its parent, but scale gestures are refused so the image cannot be zoomed.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;

import com.ralvavan.dp.reader.model.Constants;

public class PanNoZoomImageViewEventWell extends PanZoomImageViewEventWell
{
	public PanNoZoomImageViewEventWell(Context context)
	{
		super(context);
	}

	@Override
	public boolean handleEvent(GestureType gestureType, GestureDirection direction, Constants.Point currentPoint)
	{
		// Deleting Scale Flag for avoid zooming
		if (gestureType == GestureType.Scale)
		{
			// Returning false here also skips the parent's consumption of Scale.
			return false;
		}

		return super.handleEvent(gestureType, direction, currentPoint);
	}
}
