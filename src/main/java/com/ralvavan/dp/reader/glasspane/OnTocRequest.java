package com.ralvavan.dp.reader.glasspane;

/**
 * Opens or closes the table of contents (a DispatchListenersManager listener type).
 */
public interface OnTocRequest {

    /**
     * Sets the panel open or closed, with or without animation.
     */
    void setTocVisibility(boolean open, boolean animate);

    /**
     * Flips the current state.
     */
    void toggleToc();
}
