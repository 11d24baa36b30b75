package com.ralvavan.dp.reader.model.actions.motioncomposer;

/**
 * Makes the Motion Composer action of an action name.
 */
public class MotionComposerActionFactory {

    /**
     * @return "callAction" a list call, "goTo" a go-to, "show" a show request, any other name an
     *         action of the page; never null
     */
    public static MotionComposerAction CreateAction(String name) {
        // Matching is case-sensitive and a null name throws NullPointerException. Names other than
        // these three become a script action, so the result is never null.
        if (name.equals("callAction")) return new MCActionCall();
        if (name.equals("goTo")) return new MCActionGoTo();
        if (name.equals("show")) return new MotionComposerAction(name, MotionComposerAction.TYPE_SHOW);
        return new MotionComposerAction(name, MotionComposerAction.TYPE_SCRIPT);
    }
}
