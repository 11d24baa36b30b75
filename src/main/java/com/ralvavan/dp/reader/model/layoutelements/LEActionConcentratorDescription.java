package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

/**
 * An action concentrator: action lists by id, started by generic actions that name the id.
 */
public class LEActionConcentratorDescription extends LayoutElementDescription {

    /**
     * Gives the list the base class holds under this id; what comes back for an unknown id is up
     * to getActionList.
     */
    public List<AveActionDescription> getAveActionsList(String actionId) {
        return getActionList(actionId);
    }
}
