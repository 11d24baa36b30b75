/*
 * Tracks a set of boolean triggers and dispatches the description's triggered action in response
 * to trigger changes. A changeTriggerValue generic action is posted to handler and parsed by
 * MultiTriggerActionParser, which calls back onActionParsed with one map per trigger change. Each
 * map sets all triggers, one trigger by index, or one by name. applyVisibility either resets the
 * triggers or, for a persistent element, restores them from HiddenStateStore; persistHiddenState
 * saves them there under the same key.
 */
package com.ralvavan.dp.reader.layoutelements.multitrigger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionResultListener;
import com.ralvavan.dp.reader.layoutelements.EventWellListener;
import com.ralvavan.dp.reader.layoutelements.HiddenStateStore;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;

import java.util.List;
import java.util.Map;

public class LEMultiTrigger extends LayoutElement<LEMultiTriggerDescription> implements ActionResultListener<Map<String, String>> {

    /**
     * Constructor of the LayoutElement.
     *
     * @param context a Context
     */
    public LEMultiTrigger(Context context) {
        super(context);

    }

    @Override
    public void onLoadContent() {
        // The element is drawn transparent and shows nothing while it receives actions.
        setBackgroundColor(Color.TRANSPARENT);
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onDisplayContent() {

    }

    @Override
    public void onStartContent() {

    }

    @Override
    public void onPauseContent() {

    }

    @Override
    public void onUnloadContent() {

    }

    @Override
    public void onReleaseContent() {

    }

    @Override
    public EventWellListener<?> getEventWellListener() {
        return null;
    }

    public void runChangeTriggerAction(final AveGenAction action) {
        // Generic actions with any other name are ignored without parsing.
        if (action.getActionName().equals("changeTriggerValue")) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    MultiTriggerActionParser genActionParser = new MultiTriggerActionParser(action);
                    // This element is the listener, so parsed packets arrive in onActionParsed.
                    genActionParser.setActionResultListener(LEMultiTrigger.this);
                    genActionParser.execute();
                }
            };
            handler.post(run);
        }
    }

    @Override
    public void performGenAction(View target, AveGenAction parsedData) {
        runChangeTriggerAction(parsedData);
    }

    @Override
    public void onActionParsed(AveGenAction parsedData, List<Map<String, String>> data) {
        for (Map<String, String> pack : data) {
            LEMultiTriggerDescription description = getLayoutElementDescription();
            // A packet without typeId changes nothing. This includes the empty packet the parser
            // returns when it finds no trigger.
            String typeId = pack.get("typeId");
            boolean needChangeTrigger = false;
            if (typeId != null) {
                if (typeId.equals("local.identifyTriggerAll"))
                    needChangeTrigger = description.setTriggersValue(Constants.parseBoolean(pack.get("value")));
                else if (typeId.equals("local.identifyTriggerWithIndex"))
                    needChangeTrigger = description.setTriggerValue(Constants.parseInt(pack.get("index")), Constants.parseBoolean(pack.get("value")));
                else if (typeId.equals("local.identifyTriggerWithName"))
                    needChangeTrigger = description.setTriggerValue(pack.get("name"), Constants.parseBoolean(pack.get("value")));
                // The triggered action runs only when a setter reports that all triggers became set.
                if (needChangeTrigger)
                    dispatchAction(description.getTriggeredAction());
            }
        }

    }

    @Override
    protected void applyVisibility() {
        super.applyVisibility();
        // A non-persistent element returns to its initial trigger values each time applyVisibility
        // runs, so trigger changes do not outlast it.
        if (!layoutElementDescription.isPersistent())
            layoutElementDescription.initTriggers();
        else {
            // The element's ID and the triggers_value key match what persistHiddenState writes. An
            // empty string is the default when nothing was saved.
            String persistedData = HiddenStateStore.getInstance(getContext()).getValue(layoutElementDescription.getID(), "triggers_value", "");
            layoutElementDescription.initTriggersFromPersistance(persistedData);
        }

    }

    @Override
    protected boolean persistHiddenState() {
        if (layoutElementDescription.isPersistent()) {
            // Trigger state is written only for persistent elements, and before the superclass
            // persists its own hidden state.
            HiddenStateStore.getInstance(getContext()).putValue(layoutElementDescription.getID(), "triggers_value", layoutElementDescription.getTriggersDataForPersistance());
        }
        return super.persistHiddenState();
    }
}
