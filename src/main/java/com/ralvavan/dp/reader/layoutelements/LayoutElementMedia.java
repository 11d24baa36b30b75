package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.util.Log;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.Map;

/**
 * The base of the elements that play: media actions (go to, play and pause, frames) and generic
 * actions come to it; it starts playing with its page only while it is allowed to.
 */
public abstract class LayoutElementMedia<T extends LayoutElementDescription> extends LayoutElement<T>
        implements ActionResultListener<Map<String, String>> {

    private boolean allowedStart = true;

    public LayoutElementMedia(Context context) {
        super(context);
    }

    /**
     * Starts the content unless a media action paused the element.
     */
    @Override
    public void startContent() {
        if (allowedStart) super.startContent();
    }

    public void setAllowedStart(boolean allowedStart) {
        this.allowedStart = allowedStart;
    }

    @Override
    public void onPauseContent() {
    }

    public void stopAnimation() {
    }

    public void resumeAnimation() {
    }

    public void onMediaGoTo(AveActionMediaGoTo action) {
    }

    public void togglePlayPause() {
    }

    public void selectFrame(int frameIndex) {
    }

    public void restartIfAutoPlay() {
    }

    /**
     * The page is reset: the media goes back to its start unless subclasses keep it.
     */
    protected void onReset() {
    }

    /**
     * A generic action that the element does not know.
     */
    public void onGenAction(AveGenAction action) {
        Log.w("LayoutElementMedia", "action " + action.getActionName() + " not handled by " + getLayoutElementDescription().getID());
    }

    @Override
    public void onActionTriggered(android.view.View source, AveGenAction action) {
        onGenAction(action);
    }

    /**
     * Resets what the element keeps of its playing; the base keeps nothing.
     */
    protected void initFields() {
    }

    /**
     * The media paused or stopped: nothing to tell by default.
     */
    public void onMediaPaused() {
    }

    public void onMediaStopped() {
    }
}
