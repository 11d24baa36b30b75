package com.ralvavan.dp.reader.glasspane;

/**
 * Opens or closes the search panel (a DispatchListenersManager listener type).
 */
public interface OnSearchRequest {

    /**
     * Sets the panel open or closed, with or without animation.
     */
    void setSearchVisibility(boolean open, boolean animate);

    /**
     * Flips the current state.
     */
    void toggleSearch();
}
