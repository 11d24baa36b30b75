/*
 * Paints a layout element's background from its description when content is loaded. The frame type
 * picks the style: 0 is a solid colour, 1 is a two-colour gradient, and 2 only shows a toast.
 * Every other lifecycle, clipping and event hook is empty. The element reports no event listener
 * and a memory size of zero.
 */
package com.ralvavan.dp.reader.layoutelements.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

/**
 * Layout element frame
 *
 */
public class LEFrame extends LayoutElement<LEFrameDescription>
{
	public LEFrame(Context context)
	{
		super(context);
	}

	@Override
	public void onLoadContent()
	{
		// Any frame type other than 0, 1 or 2 leaves the background unchanged.
		int fillStyle = layoutElementDescription.getFrameType();
		if (fillStyle == 0)
		{
			this.setBackgroundColor(layoutElementDescription.getColor());
		}
		else if (fillStyle == 1 ){
			
			// The gradient runs from color1 to color2.
			int colorArray[] = new int[2];
			colorArray[0] = layoutElementDescription.getColor1();
			colorArray[1] = layoutElementDescription.getColor2();
			GradientDrawable.Orientation orientation;
			orientation = GradientDrawable.Orientation.LEFT_RIGHT;
			// Only the exact direction "top" gives a vertical gradient; any other value, including
			// null, stays left to right.
			if ("top".equals(layoutElementDescription.getGradientDirection()))
			{
				orientation = GradientDrawable.Orientation.TOP_BOTTOM;
			}
			
			setBackgroundDrawable(new GradientDrawable(orientation, colorArray));
			
		} else if (fillStyle == 2) {
			((Activity) getContext()).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The toast is posted on the UI thread because onLoadContent may be called
					// from another thread.
					Toast.makeText(getContext(), "complex frame shapes not implemented yet !", Toast.LENGTH_LONG).show();
				}
			});
			
		}
		// The state is set to Loaded for every frame type, including the unsupported and unknown
		// ones.
		setLoadContentState(Status.LoadState.Loaded);
	}
	
	@Override
	public void onUnloadContent() {
	}
	
	@Override
    public void onStartContent()
    {
    }
	
	@Override
	public void onPauseContent() {
	}
	
	@Override
	public void onDisplayContent()
	{
		
	}
	
	@Override
	public void onReleaseContent()
	{
		
	}

	@Override
	public void setClipRects(Constants.Rect localRect, Constants.Rect windowsLocalRect) {
		
	}
	
	@Override
	public EventWellListener<?> getEventWellListener() {
		return null;
	}

	@Override
	protected long computeMemorySize() {
		return 0;
	}
}
