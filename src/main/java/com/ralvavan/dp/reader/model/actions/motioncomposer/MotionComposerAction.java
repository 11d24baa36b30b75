package com.ralvavan.dp.reader.model.actions.motioncomposer;

/**
 * An action for a Motion Composer element: a call to one of its composition lists (type
 * {@link #TYPE_CALL}), a show request ({@link #TYPE_SHOW}), or an action of its page (any other
 * type), run as a call of the page's afdp.motionComposer object.
 */
public class MotionComposerAction {

    /**
     * The factory gives TYPE_SCRIPT to any name it does not match.
     */
    public static final int TYPE_CALL = 0;
    public static final int TYPE_SHOW = 1;
    public static final int TYPE_SCRIPT = 2;

    private final String name;
    private final int typeAction;

    public MotionComposerAction(String name, int typeAction) {
        this.name = name;
        this.typeAction = typeAction;
    }

    public int getTypeAction() {
        return typeAction;
    }

    /**
     * @return the script that runs the action in the page
     */
    public String getJSAction() {
        // The name goes into the script as it stands, e.g. "show" gives
        // afdp.motionComposer.show();.
        return "afdp.motionComposer." + name + "();";
    }
}
