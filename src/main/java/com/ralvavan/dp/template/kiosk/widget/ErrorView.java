/*
 * Shows an error message as bold, white, centered text on an error background. The layout has 8 dp
 * of horizontal padding, and the text view fills it. An animation flag can be set through
 * setAnimationEnable.
 */
package com.ralvavan.dp.template.kiosk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.animatedlayout.AnimatedLinearLayout;
import com.moosepeterson.wrpdbtj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * View used to display error information.
 */
public class ErrorView extends AnimatedLinearLayout {

    private List<Object> items = new ArrayList<Object>();
    /**
     * Starts true; in this class only setAnimationEnable changes it.
     */
    private boolean animationEnabled = true;

    private TextView messageView;

    /**
     * @param context
     *            The context to use.
     */
    public ErrorView(Context context) {
        super(context);
        initViews();
    }

    protected void initViews() {
        int padding = Pixels.convertDipsToPixels(getContext(), 8);

        this.setBackgroundResource(R.drawable.afdptek_issues_label_error);
        this.setPadding(padding, 0, padding, 0);

        this.messageView = new TextView(getContext());
        this.messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.messageView.setGravity(Gravity.CENTER);
        // With no unit given, TextView treats 16 as scaled pixels, so the text follows the user's
        // font-size setting.
        this.messageView.setTextSize(16f);
        this.messageView.setTypeface(Typeface.DEFAULT_BOLD);
        this.messageView.setTextColor(Color.WHITE);
        this.addView(this.messageView);
    }

    /**
     * Enables animation at display.
     *
     * @param animationEnabled {@code true} for enabling animation, {@code false} otherwise.
     */
    public void setAnimationEnable(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }
}
