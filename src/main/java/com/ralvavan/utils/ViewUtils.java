package com.ralvavan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Fades toShow in and toHide out, then removes toHide from the layout.
     */
    public static void crossfade(Context context, View toShow, final View toHide) {
        int duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // Starting transparent before becoming visible keeps toShow from flashing at full opacity
        // for a frame.
        toShow.setAlpha(0f);
        toShow.setVisibility(View.VISIBLE);
        // Clears a listener left from an earlier fade, whose end callback would otherwise hide
        // this view.
        toShow.animate().alpha(1f).setDuration(duration).setListener(null);
        toHide.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE, not only transparent, so the hidden view takes no layout space; crossfade
                // resets alpha when it is shown again.
                toHide.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the background of a view.
     */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Runs the script in the web view's page.
     */
    public static void evaluateJavascript(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }
}
