package com.ralvavan.dp.reader.model.actions;

/**
 * A generic action: its target reads its name and parses its XML.
 */
public class AveGenAction extends AveActionDescription {

    private String actionName;
    private String typeId;
    /**
     * Empty rather than null by default, so readers get a string even when no XML was set.
     */
    private String actionXml = "";
    /**
     * Null until set.
     */
    private String actionKey;

    public AveGenAction(String actionName) {
        this.actionName = actionName;
    }

    /**
     * @return the action's name, or its type id when it has no name
     */
    public String getActionName() {
        // Falls back to the type id; null only when both are null.
        return actionName != null ? actionName : typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getActionXml() {
        return actionXml;
    }

    public void setActionXml(String actionXml) {
        this.actionXml = actionXml;
    }

    /**
     * @return the key of the list a web page asks its element to run, or null
     */
    public String getActionKey() {
        return actionKey;
    }

    public void setActionKey(String actionKey) {
        this.actionKey = actionKey;
    }
}
