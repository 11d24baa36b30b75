/*
 * Draws a two-part toggle from a left and a right image whose view ids, 20 and 21, double as the
 * mode values. Pressing either half selects it on touch-down: setSelectedDisplayMode recolors both
 * halves, then notifyDisplayModeChanged passes the id to the listener. All colors derive from one
 * resource color, switching to darkened shades of it when that color is very bright. Touch
 * handling returns false, so the event still reaches the normal click path, whose handler does
 * nothing.
 */
package com.ralvavan.dp.template.kiosk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.template.kiosk.widget.actionbar.KioskActionTab;
import com.ralvavan.utils.ColorUtils;
import com.moosepeterson.wrpdbtj.R;

/**
 * initViews sets no images, so the halves stay blank until setSelectedDisplayMode is first called.
 */
public class DisplayModeButton extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    private ImageView leftButton;
    private ImageView rightButton;

    private DisplayModeListener listener;

    public DisplayModeButton(Context context) {
        super(context);
        initViews();
    }

    protected void initViews() {
        LinearLayout container = new LinearLayout(this.getContext());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        containerParams.setMargins(0, 0, 0, KioskActionTab.bottomMargin);
        container.setLayoutParams(containerParams);
        container.setOrientation(HORIZONTAL);

        this.leftButton = new ImageView(this.getContext());
        this.leftButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.leftButton.setScaleType(ImageView.ScaleType.FIT_END);
        // onTouch reacts only to views carrying this tag, and the id set below becomes the mode
        // value sent to the listener.
        this.leftButton.setTag("TAG_ACTION_DISPLAYMODE");
        this.leftButton.setId(20);
        this.leftButton.setOnClickListener(this);
        this.leftButton.setOnTouchListener(this);

        this.rightButton = new ImageView(this.getContext());
        this.rightButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.rightButton.setScaleType(ImageView.ScaleType.FIT_START);
        this.rightButton.setTag("TAG_ACTION_DISPLAYMODE");
        this.rightButton.setId(21);
        this.rightButton.setOnClickListener(this);
        this.rightButton.setOnTouchListener(this);

        container.addView(leftButton);
        container.addView(rightButton);

        this.addView(container);
    }

    /**
     * Any value other than 20 selects the right half. The selected half tints layer 0 with the
     * background color and layer 1 with the foreground color. The other half keeps the background
     * on layer 0 but tints layer 1 with the raw resource color.
     */
    public void setSelectedDisplayMode(int selectedDisplayMode) {
        int defaultColor = getResources().getColor(com.moosepeterson.wrpdbtj.R.color.afdptek_public_display_mode_button_colorfilter);
        int foreGroundColor;
        int backGroundColor;

        double brightness = ColorUtils.getPerceivedBrighness(defaultColor);
        // For a color with perceived brightness above 220, the foreground is darkened by 75 and
        // the background by 10; otherwise the foreground is white on the color itself.
        if (brightness > 220) {
            foreGroundColor = ColorUtils.darkenColor(defaultColor, 75);
            backGroundColor = ColorUtils.darkenColor(defaultColor, 10);
        } else {
            foreGroundColor = Color.WHITE;
            backGroundColor = defaultColor;
        }

        if (selectedDisplayMode == 20) {
            this.leftButton.setSelected(true);
            this.rightButton.setSelected(false);

            // Both drawable resources must be layer lists with at least two layers for the cast
            // and getDrawable(1) to succeed.
            LayerDrawable drawable = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.afdptek_issues_btn_display_left);
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable.getDrawable(0).mutate().setColorFilter(backGroundColor, PorterDuff.Mode.MULTIPLY);
            drawable.getDrawable(1).mutate().setColorFilter(foreGroundColor, PorterDuff.Mode.MULTIPLY);
            this.leftButton.setImageDrawable(drawable);

            drawable = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.afdptek_issues_btn_display_right);
            drawable.getDrawable(0).mutate().setColorFilter(backGroundColor, PorterDuff.Mode.MULTIPLY);
            drawable.getDrawable(1).mutate().setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
            this.rightButton.setImageDrawable(drawable);
        } else {
            this.leftButton.setSelected(false);
            this.rightButton.setSelected(true);

            LayerDrawable drawable = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.afdptek_issues_btn_display_right);
            drawable.getDrawable(0).mutate().setColorFilter(backGroundColor, PorterDuff.Mode.MULTIPLY);
            drawable.getDrawable(1).mutate().setColorFilter(foreGroundColor, PorterDuff.Mode.MULTIPLY);
            this.rightButton.setImageDrawable(drawable);

            drawable = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.afdptek_issues_btn_display_left);
            drawable.getDrawable(0).mutate().setColorFilter(backGroundColor, PorterDuff.Mode.MULTIPLY);
            drawable.getDrawable(1).mutate().setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
            this.leftButton.setImageDrawable(drawable);
        }

    }

    public void setDisplayModeListener(DisplayModeListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while no listener is set.
     */
    public void notifyDisplayModeChanged(int selectedDisplayMode) {
        if (this.listener != null) {
            this.listener.onDisplayModeSelected(selectedDisplayMode);
        }
    }

    /**
     * Selection already happens on touch-down in onTouch, so this click callback has nothing left
     * to do.
     */
    @Override
    public void onClick(View v) {}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acting on ACTION_DOWN switches the mode at the first touch, before any click is
        // recognized.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getTag().equals("TAG_ACTION_DISPLAYMODE")) {
                setSelectedDisplayMode(v.getId());
                notifyDisplayModeChanged(v.getId());
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

    public interface DisplayModeListener {
        void onDisplayModeSelected(int displayMode);
    }
}
