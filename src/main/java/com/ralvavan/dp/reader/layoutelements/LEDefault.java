/*
 * Builds an element with no content: loading sets the state to Loaded at once, every other
 * lifecycle step does nothing, and it returns no gesture listener of its own.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

/**
 * An element with no content of its own; it only runs actions.
 */
public class LEDefault extends LayoutElement<LayoutElementDescription> {

    public LEDefault(Context context) {
        super(context);
    }

    @Override
    public void onLoadContent() {
        // The state is set to Loaded straight away, since there is nothing to load.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onStartContent() {
    }

    @Override
    public void onDisplayContent() {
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
        // Returns null instead of an EventWellListener.
        return null;
    }
}
