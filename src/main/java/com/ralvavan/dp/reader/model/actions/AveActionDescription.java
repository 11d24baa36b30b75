package com.ralvavan.dp.reader.model.actions;

import java.io.Serializable;

/**
 * An action a layout element runs on another one (its target, by content id), when its trigger
 * happens.
 */
public class AveActionDescription implements Serializable {

    /**
     * What makes an element run its actions.
     */
    public enum TriggerType {
        Click, FinishedMedia
    }

    /**
     * Id of the element the action runs on; null until set.
     */
    private String contentId;
    /**
     * Defaults to Click when no trigger is set.
     */
    private TriggerType triggerType = TriggerType.Click;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }
}
