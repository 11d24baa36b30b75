package com.ralvavan.utils.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A panel that slides in from the side and out again; its listener is told when it opens or
 * closes.
 */
public abstract class SlidingView extends FrameLayout {

    /**
     * Told when the panel opens (true) or closes (false).
     */
    public interface Listener {
        void onSlidingViewStateChanged(boolean open);
    }

    private Listener listener;
    private boolean open;

    public SlidingView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Opens or closes the panel.
     */
    public void setState(boolean open, boolean animated) {
        // Asking for the current state does nothing and tells the listener nothing.
        if (this.open == open) return;
        this.open = open;
        // A slide still running is stopped before the new one starts.
        animate().cancel();
        if (open) {
            setVisibility(View.VISIBLE);
            // A panel with width 0 is not laid out yet and is placed without a slide.
            if (animated && getWidth() > 0) {
                // It starts one width off to the right.
                setTranslationX(getWidth());
                // Clears the close listener left on the view's shared animator, which would
                // otherwise hide the panel.
                animate().translationX(0).setDuration(250).setListener(null);
            } else {
                setTranslationX(0);
            }
        } else if (animated && getWidth() > 0) {
            animate().translationX(getWidth()).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A panel reopened during the slide-out stays visible.
                    if (!SlidingView.this.open) setVisibility(View.GONE);
                }
            });
        } else {
            setVisibility(View.GONE);
        }
        // The listener is told at once, before any slide ends.
        if (listener != null) listener.onSlidingViewStateChanged(open);
    }

    /**
     * Closes the panel at once.
     */
    public void hide() {
        setState(false, false);
    }
}
