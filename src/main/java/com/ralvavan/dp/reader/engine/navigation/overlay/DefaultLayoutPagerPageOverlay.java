/*
 * Page overlay that fills itself with a PageProgressionOverlayView showing the loading and
 * no-connection state of its Page. The view is added as a full-size transparent child before the
 * page is set. recycle detaches it from page and connectivity events, and setModel passes a new
 * page through to it.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.Page;

@SuppressLint("ViewConstructor")
public class DefaultLayoutPagerPageOverlay extends AbsLayoutPagerPageOverlay {

    private PageProgressionOverlayView overlayView;

    public DefaultLayoutPagerPageOverlay(Context context, Page model) {
        super(context, model);

        // The one-argument constructor is used, so this overlay also follows connectivity changes
        // until recycle.
        overlayView = new PageProgressionOverlayView(context);
        addOverlayView();
        overlayView.setPage(model);
    }

    private void addOverlayView() {
        overlayView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(overlayView, params);
    }

    @Override
    public void recycle() {
        overlayView.resetProgress();
        overlayView.removeListeners();
    }

	@Override
	public void setModel(Page page) {
		overlayView.setModel(page);
	}

}
