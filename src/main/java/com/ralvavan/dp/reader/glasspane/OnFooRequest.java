package com.ralvavan.dp.reader.glasspane;

import android.net.Uri;

/**
 * Opens or closes the web panel, on an address (a DispatchListenersManager listener type).
 */
public interface OnFooRequest {

    /**
     * footerId is the address the panel opens on; open false closes it.
     */
    void setFooVisibility(Uri footerId, boolean open, boolean animate);

    void toggleFoo();
}
