package com.ralvavan.dp.reader.model;

/**
 * The status of a PDF page background: besides the element's own state, the state of its preview
 * image, told to the listeners of {@link Properties#PREVIEW_STATE}.
 */
public class LEBackgroundPDFStatus extends Status {

    /**
     * The properties of a PDF background's status.
     */
    public enum Properties {
        PREVIEW_STATE
    }

    /**
     * The preview is None until a load sets it.
     */
    private LoadState previewState = LoadState.None;

    public LoadState getPreviewState() {
        return previewState;
    }

    public void setPreviewState(LoadState previewState) {
        // The old state is kept before the write, so the event carries both states.
        LoadState old = this.previewState;
        this.previewState = previewState;
        support().firePropertyChange(Properties.PREVIEW_STATE.toString(), old, previewState);
    }
}
