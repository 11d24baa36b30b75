/*
 * Receives the outcome of a selection step: the mode, the resulting range, the drag direction and
 * the document it was computed against.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEngine.Direction;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEngine.SelectionMode;

public interface SelectionCallback {

    void onSelect(SelectionMode p_result, SelectionRange p_selection, Direction p_direction,
            SelectionDocument p_cache);
}
