/*
 * A call-type Motion Composer action named callAction. It carries only the id of the list to run,
 * which is set after construction.
 */
package com.ralvavan.dp.reader.model.actions.motioncomposer;

/**
 * Runs one of the element's composition lists.
 */
public class MCActionCall extends MotionComposerAction {

    /**
     * Null until setListIdToExecute is called.
     */
    private String listIdToExecute;

    public MCActionCall() {
        super("callAction", TYPE_CALL);
    }

    public String getListIdToExecute() {
        return listIdToExecute;
    }

    public void setListIdToExecute(String listIdToExecute) {
        this.listIdToExecute = listIdToExecute;
    }
}
