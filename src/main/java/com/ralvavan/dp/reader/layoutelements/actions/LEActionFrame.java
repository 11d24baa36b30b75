/*
 * Provides an invisible page frame whose only behaviour is running click actions. The description
 * is applied and the background is then forced transparent. The content lifecycle does nothing
 * beyond reporting itself loaded. Taps reach the actions through the ActionFrameEventWell held in
 * a field and returned from getEventWellListener.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

/**
 * Transparent frame layout element which runs its click actions.
 */
public class LEActionFrame extends LEFrame {

	ActionFrameEventWell eventWell = new ActionFrameEventWell(this);
	
	/**
	 * Simple Constructor.
	 */
	public LEActionFrame(Context context) {
		super(context);
	}
	
	@Override
	public void setLayoutElementDescription(
			LayoutElementDescription layoutElementDescription) {
		super.setLayoutElementDescription(layoutElementDescription);		
		setBackgroundColor(Color.TRANSPARENT);		
	}

	@Override
	public void onLoadContent() {
		// Nothing is fetched, so the element is marked loaded at once.
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onDisplayContent() {}

	@Override
	public void onUnloadContent() {}

	@Override
	public void onReleaseContent() {}

	@Override
	public EventWellListener<?> getEventWellListener() {
		return eventWell;
	}
	
	@Override
	public void setClipRects(Constants.Rect pageVisibleRect, Constants.Rect rect) {
	
	}
}
