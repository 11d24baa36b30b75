package com.ralvavan.utils.widgets.animatedlayout;

import android.view.View;

/**
 * Shows and hides a view.
 */
public class AnimatedLayoutController {

    private final View view;

    public AnimatedLayoutController(View view) {
        this.view = view;
    }

    /**
     * Hides the view at once.
     */
    public void hideWithoutAnimation() {
        // Cancelled so a running animation cannot change the view after it is hidden.
        view.animate().cancel();
        view.setVisibility(View.GONE);
    }
}
