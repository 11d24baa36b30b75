/*
 * A script-type Motion Composer action. Its fields are all set after construction, then written
 * into a single goTo call of the page's afdp.motionComposer object.
 */
package com.ralvavan.dp.reader.model.actions.motioncomposer;

/**
 * Sends the page to a scene, slide and state, playing on or paused there.
 */
public class MCActionGoTo extends MotionComposerAction {

    private boolean andPause;
    private int sceneIndex;
    private int slideIndex;
    private int stateIndex;

    public MCActionGoTo() {
        super("goTo", TYPE_SCRIPT);
    }

    public void setAndPause(boolean andPause) {
        this.andPause = andPause;
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    public void setSlideIndex(int slideIndex) {
        this.slideIndex = slideIndex;
    }

    public void setStateIndex(int stateIndex) {
        this.stateIndex = stateIndex;
    }

    @Override
    public String getJSAction() {
        // The indexes and the flag are concatenated as literals: scene 2, slide 0, state 1 with
        // pausing gives afdp.motionComposer.goTo(2,0,1,true);. Any field never set stays 0 or
        // false.
        return "afdp.motionComposer.goTo(" + sceneIndex + "," + slideIndex + "," + stateIndex + "," + andPause + ");";
    }
}
