/*
 * Connects selection to the reader's views: it finds the layout element under a screen point and
 * describes it as a SelectionInfo. PDF elements carry their page index, file paths and the parent
 * scale. The reader view and the activity are held by weak references, so lookups return null once
 * they are collected.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.lang.ref.WeakReference;

public class ReaderSelectionHost implements SelectionHost {

	private WeakReference<ReaderView> viewRef;
	private  WeakReference<ActionBarActivity> activityRef;

	public ReaderSelectionHost(ReaderView host, ActionBarActivity activity) {
		viewRef = new WeakReference<>(host);
		activityRef = new WeakReference<>(activity);
	}

	@Override
	public View viewAt(Point point) {

		// Elements are tested in container order and the first whose bounds contain the point
		// wins; points on an edge count as inside.
		View found = null;
		ReaderView view = viewRef.get();
		if (view != null) {
			view.getCurrentLayoutContainer().getLayoutElements();
			
			for (LayoutElement element : view.getCurrentLayoutContainer().getLayoutElements()) {
				
				int[] location = { 0, 0 };
				element.getLocationOnScreen(location);
				
				// The point is made local by subtracting the element's on-screen origin. For
				// example, (300,500) with origin (100,200) gives (200,300), which is inside any
				// element at least 200 wide and 300 tall.
				Point p = new Point(point.x - location[0], point.y - location[1]);
				
				boolean hasView = p.x >= 0 && p.x <= element.getBounds().size.width && p.y >= 0 && p.y <= element.getBounds().size.height;
				if(hasView)
				{
					found = element;
					break;
				}

			}
		}
		return found;
	}

	@Override
	public boolean hasViewAt(Point point) {
		return isLepdf(viewAt(point));
	}

	@Override
	public SelectionInfo pageInfoAt(Point point) {
		// Gives null when no element lies under the point.
		return describeView(viewAt(point));
	}

	private boolean isLepdf(View view) {
		return view != null && view instanceof AbsLEPDF;
	}

	@Override
	public SelectionInfo describeView(View view) {
		
		if (view == null) {
			return null;
		} else if (isLepdf(view)) {
			AbsLEPDF lepdf = (AbsLEPDF) view;
			// A PDF element whose description is not an LEPDFDescription falls through to the
			// generic info below, with -1 in the page index position and false as the last
			// argument.
			if (lepdf.getLayoutElementDescription() instanceof LEPDFDescription) {
				LEPDFDescription description = (LEPDFDescription) lepdf.getLayoutElementDescription();
				SelectionInfo info = new SelectionInfo(view.getWidth(), view.getHeight(), view.getLeft(), view.getTop(), 0, description.getPageIndex(),
						true);
				info.setRefId(description.getFileSource().getAbsoluteFilePath());
				info.setUserId(description.getFileSource().getRelativePath());
				// Both axes take the same parent scale.
				info.setScaleX((float) lepdf.getParentScale());
				info.setScaleY((float) lepdf.getParentScale());
				
				

				return info;
			}
		} 
		return new SelectionInfo(view.getWidth(), view.getHeight(), view.getLeft(), view.getTop(), 0, -1,
				false);
	}

	@Override
	public Context getContext() {
		ReaderView view = viewRef.get();
		// Null once the view is collected; otherwise the application context, not the view's own.
		return view == null ? null : view.getContext().getApplicationContext();
	}

	@Override
	public ActionBarActivity getActivity() {
		
		return activityRef.get();
	}

}
