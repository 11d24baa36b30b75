/*
 * Base for the guided-navigation bars: a semi-transparent horizontal row to which subclasses add
 * text buttons of equal width, each running its Runnable on click and greyed out through enable.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * A bar of the guided navigation: a row of labelled buttons.
 */
abstract class RMBar extends RemoveableLinearLayout {

    RMBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.argb(200, 0, 0, 0));
    }

    protected TextView addButton(String label, final Runnable action) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        // Zero width with weight 1 gives every button an equal share of the row's width.
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    protected static void enable(View button, boolean enabled) {
        button.setEnabled(enabled);
        // Besides blocking clicks, a disabled button is drawn at 40% opacity.
        button.setAlpha(enabled ? 1f : 0.4f);
    }
}
