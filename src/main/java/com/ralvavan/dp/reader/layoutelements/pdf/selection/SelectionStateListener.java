/*
 * Receives the new selection gesture state together with a list of state types each time that
 * state changes.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionStateType;

import java.util.List;

public interface SelectionStateListener {
    public void onStateChanged(List<SelectionStateType> p_types, SelectionStateType p_state);
}
