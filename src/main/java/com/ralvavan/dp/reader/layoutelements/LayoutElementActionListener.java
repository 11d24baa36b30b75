package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

/**
 * Runs the actions layout elements dispatch, on their target elements.
 */
public interface LayoutElementActionListener {

    /**
     * The source is the element that dispatches the action.
     */
    void runAction(LayoutElement<?> source, AveActionDescription action);

    void runActions(LayoutElement<?> source, List<AveActionDescription> actions);
}
