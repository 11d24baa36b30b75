/*
 * Tracks a view's display state through fade-in and fade-out animations. Attaching to a window
 * fades it in and moves the state from ADDING to ADDED. removeFromParentView moves the state to
 * REMOVING, fades the view out and then removes it from its parent, ending in REMOVED. Detaching
 * forces REMOVED at any time. Each animation end checks the state first, so an animation that has
 * been overtaken by a later transition changes nothing.
 */
package com.ralvavan.utils.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.utils.DisplayStateType;

/**
 * A bar that fades in when it is added to a window, and fades out before it leaves its parent;
 * its state tells where it is in that life.
 */
public class RemoveableLinearLayout extends LinearLayout {

    private static final int DURATION = 200;

    private DisplayStateType displayStateType = DisplayStateType.REMOVED;

    public RemoveableLinearLayout(Context context) {
        super(context);
    }

    public DisplayStateType getDisplayStateType() {
        return displayStateType;
    }

    public void setDisplayStateType(DisplayStateType displayStateType) {
        this.displayStateType = displayStateType;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        displayStateType = DisplayStateType.ADDING;
        setAlpha(0f);
        // Promotes to ADDED only if nothing changed the state during the fade, for example a
        // removal started halfway through.
        animate().alpha(1f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (displayStateType == DisplayStateType.ADDING) displayStateType = DisplayStateType.ADDED;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // The fade is cancelled before the state is forced to REMOVED, whatever phase the view was
        // in.
        animate().cancel();
        displayStateType = DisplayStateType.REMOVED;
        super.onDetachedFromWindow();
    }

    /**
     * Fades out, then leaves the parent.
     */
    public void removeFromParentView() {
        // Without a parent there is nothing to fade out or remove from.
        if (getParent() == null) {
            displayStateType = DisplayStateType.REMOVED;
            return;
        }
        displayStateType = DisplayStateType.REMOVING;
        animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (displayStateType != DisplayStateType.REMOVING) return;
                // The removal runs in a later message, after this animation callback has returned.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The parent is checked again because it may have changed while the
                        // message waited.
                        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(RemoveableLinearLayout.this);
                        displayStateType = DisplayStateType.REMOVED;
                    }
                });
            }
        });
    }
}
