/*
 * Predicate for a selection step: from the previous and current ranges, direction and gesture
 * state it decides acceptance; getName labels the rule.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionStateType;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEngine.Direction;

public interface SelectionRule {

    boolean accept(SelectionRange p_previous, SelectionRange p_current,
                   Direction p_direction, SelectionStateType p_currentState);

    String getName();
}
