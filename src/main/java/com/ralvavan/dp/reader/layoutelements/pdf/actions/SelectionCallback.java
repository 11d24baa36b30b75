package com.ralvavan.dp.reader.layoutelements.pdf.actions;

import android.support.v7.view.ActionMode;

/**
 * Runs the action bar shown on a selection.
 */
public interface SelectionCallback extends ActionMode.Callback
{
}
