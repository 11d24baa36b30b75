package com.ralvavan.dp.reader.model.actions;

/**
 * Makes the target sub-layout follow the scroll of another one.
 */
public class AveActionBindSubLayout extends AveActionDescription {

    /**
     * Id of the sub-layout whose scroll the target follows; null until set.
     */
    private String targetToBindTo;

    public String getTargetToBindTo() {
        return targetToBindTo;
    }

    public void setTargetToBindTo(String targetToBindTo) {
        this.targetToBindTo = targetToBindTo;
    }
}
