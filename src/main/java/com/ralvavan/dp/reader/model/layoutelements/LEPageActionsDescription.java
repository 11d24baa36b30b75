/*
 * Adds no attributes or children of its own, only a getter over the action list the base class
 * keeps under the key pageAppears.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

/**
 * Actions run when the page appears (list "pageAppears").
 */
public class LEPageActionsDescription extends LayoutElementDescription {

    public List<AveActionDescription> getPageAppearsActions() {
        return getActionList("pageAppears");
    }
}
