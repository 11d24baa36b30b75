/*
 * Builds state-dependent drawables for the login text field, the notification toggle and the login
 * checkbox, plus a single-image tint helper. Most state images are recoloured with a color from
 * resources through ColorUtils.forceColorFilter. StateListDrawable picks the first entry whose
 * states all match. Each list therefore runs from its most specific state set down to the empty
 * set, which matches anything and acts as the default.
 */
package com.ralvavan.dp.template.kiosk.support;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.ralvavan.utils.ColorUtils;
import com.moosepeterson.wrpdbtj.R;

public class KioskDrawables {

    public static Drawable getLoginEditTextDrawable(Context context) {
        int focusedColor = context.getResources().getColor(R.color.afdptek_public_login_edittext_focused_color);
        int defaultColor = context.getResources().getColor(R.color.afdptek_public_login_edittext_default_color);

        // The focused and default images come from the same resource and differ only in their
        // color filter.
        Drawable focusedDrawable = ColorUtils.forceColorFilter(context, focusedColor, R.drawable.afdptek_login_textedit);
        Drawable defaultDrawable = ColorUtils.forceColorFilter(context, defaultColor, R.drawable.afdptek_login_textedit);

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {android.R.attr.state_focused}, focusedDrawable);
        // An empty state array matches every state, so it has to be added last or the focused
        // entry would never be chosen.
        stateDrawable.addState(new int[0], defaultDrawable);

        return stateDrawable;
    }

    public static Drawable getToggleButtonDrawable(Context context) {
        int colorFilter = context.getResources().getColor(R.color.afdptek_public_notifications_toggle_button_colorfilter);

        Drawable onDrawable = ColorUtils.forceColorFilter(context, colorFilter, R.drawable.afdptek_toggle_button_on);
        Drawable offDrawable = ColorUtils.forceColorFilter(context, colorFilter, R.drawable.afdptek_toggle_button_off);
        Drawable onPressedDrawable = ColorUtils.forceColorFilter(context, colorFilter, R.drawable.afdptek_toggle_button_on_pressed);
        Drawable offPressedDrawable = ColorUtils.forceColorFilter(context, colorFilter, R.drawable.afdptek_toggle_button_off_pressed);

        StateListDrawable drawable = new StateListDrawable();
        // Checked-and-pressed is added before plain checked. In the other order, a pressed checked
        // toggle would match the checked entry first and never show its pressed image.
        drawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_pressed}, onPressedDrawable);
        drawable.addState(new int[] {android.R.attr.state_checked}, onDrawable);
        // An entry that only requires pressed can come after the checked ones, because the two
        // entries above already take every checked state.
        drawable.addState(new int[] {android.R.attr.state_pressed}, offPressedDrawable);
        drawable.addState(new int[0], offDrawable);

        return drawable;
    }

    public static Drawable getCheckboxDrawable(Context context) {
        Drawable checkedDrawable = ColorUtils.forceColorFilter(context, context.getResources().getColor(R.color.afdptek_public_login_links_color),
                R.drawable.afdptek_login_checkbox_checked);
        // Only the checked image is recoloured, and the unchecked one keeps the resource's own
        // colors.
        Drawable uncheckedDrawable = context.getResources().getDrawable(R.drawable.afdptek_login_checkbox_unchecked).mutate();

        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {android.R.attr.state_checked}, checkedDrawable);
        stateDrawable.addState(new int[]{}, uncheckedDrawable);

        return stateDrawable;
    }

    public static Drawable getTintedDrawable(Context context, int drawableId) {
        // mutate() keeps the color filter from reaching other users of the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableId).mutate();
        // MULTIPLY scales each color channel by the tint, so white areas take the tint color and
        // black areas stay black.
        drawable.setColorFilter(KioskConfig.getTintColor(context), PorterDuff.Mode.MULTIPLY);
        return drawable;
    }
}
