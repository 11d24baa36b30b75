package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Colour helpers.
 */
public class ColorUtils {

    /**
     * @return a copy of the drawable resource, tinted with the colour (multiplied)
     */
    public static Drawable forceColorFilter(Context context, int color, int drawableResId) {
        // Mutate, so that tinting does not change other drawables loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableResId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * @return the perceived brightness of the colour, from 0 (black) to 255 (white)
     */
    public static double getPerceivedBrighness(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        // The weights sum to 1, so white gives 255 and black gives 0.
        return Math.sqrt(0.299 * r * r + 0.587 * g * g + 0.114 * b * b);
    }

    /**
     * @return the colour with its brightness lowered by the given percentage, alpha kept
     */
    public static int darkenColor(int color, int percent) {
        // For example, 20 percent gives a factor of 0.8.
        return scaleLuminosity(color, 1f - percent / 100f);
    }

    /**
     * @return the colour with its HSV value multiplied by factor, alpha kept
     */
    public static int scaleLuminosity(int argb, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(argb, hsv);
        // Capped at 1, so a factor above 1 brightens only up to full value.
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(argb), hsv);
    }

    /**
     * @return an opaque colour picked at random
     */
    public static int getRandomColor() {
        java.util.Random random = new java.util.Random();
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }
}
