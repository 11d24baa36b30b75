package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.utils.os.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a generic action's XML off the UI thread; its listener gets the action and the parsed
 * list on the UI thread.
 */
public abstract class ActionParserTask extends Task {

    private ActionResultListener listener;

    public ActionParserTask(AveGenAction action) {
        super(action);
    }

    public void setListener(ActionResultListener listener) {
        this.listener = listener;
    }

    public void setActionResultListener(ActionResultListener listener) {
        setListener(listener);
    }

    public void setResultListener(ActionResultListener listener) {
        setListener(listener);
    }

    /**
     * @return the action ids the XML names
     */
    public List parseActionIds() {
        return new ArrayList();
    }

    /**
     * @return the data the XML holds
     */
    public List parseAction() {
        return new ArrayList();
    }

    @Override
    public void postExecute(Object result) {
        if (listener != null) listener.handleActionData((AveGenAction) _data, (List) result);
    }
}
