package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the target element actions to run when it is tapped, a number of times.
 */
public class AveActionSetTapActions extends AveActionDescription {

    /**
     * Starts empty, so it is not null unless a caller sets null.
     */
    private List<AveActionDescription> tapActions = new ArrayList<AveActionDescription>();
    /**
     * Defaults to 1: the actions run once unless set otherwise.
     */
    private int numberOfExecutions = 1;

    public List<AveActionDescription> getTapActions() {
        return tapActions;
    }

    public void setTapActions(List<AveActionDescription> tapActions) {
        this.tapActions = tapActions;
    }

    public int getNumberOfExecutions() {
        return numberOfExecutions;
    }

    public void setNumberOfExecutions(int numberOfExecutions) {
        this.numberOfExecutions = numberOfExecutions;
    }
}
