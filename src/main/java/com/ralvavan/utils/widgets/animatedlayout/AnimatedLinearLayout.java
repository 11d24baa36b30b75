package com.ralvavan.utils.widgets.animatedlayout;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A LinearLayout that its controller shows and hides with a fade.
 */
public class AnimatedLinearLayout extends LinearLayout {

    private final AnimatedLayoutController controller;

    public AnimatedLinearLayout(Context context) {
        super(context);
        // The controller holds this view, so one controller per layout.
        controller = new AnimatedLayoutController(this);
    }

    public AnimatedLayoutController getAnimatedLayoutController() {
        return controller;
    }
}
