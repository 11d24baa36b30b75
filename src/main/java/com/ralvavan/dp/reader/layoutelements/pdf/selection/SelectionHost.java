package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Maps screen points to the views of the reader that text can be selected in.
 */
public interface SelectionHost {

	/** @return the view at the screen point, or null */
	public View viewAt(Point screen);

	/** @return true when a PDF view is at the screen point */
	public boolean hasViewAt(Point screen);

	/** @return the page of the view at the screen point, or null */
	public SelectionInfo pageInfoAt(Point screen);

	/** @return the page shown by the view, or null */
	public SelectionInfo describeView(View view);

	/** @return the application context */
	public Context getContext();

	/** @return the activity that shows the action bar */
	public ActionBarActivity getActivity();
}
