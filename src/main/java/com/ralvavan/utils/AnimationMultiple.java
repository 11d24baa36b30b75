/*
 * Wraps an Android ValueAnimator that tweens one float and relays its start, each frame's value,
 * its natural end and explicit stops to a list of AnimationMultipleListener objects. Every control
 * call goes through run, so the animator is only touched on the main thread, either inline or
 * posted to the handler in call order. The stopped flag is state shared between stopAnimation and
 * the end callback; it lets a stop be reported without listeners also seeing an end. Values always
 * arrive as a one-element array.
 */
package com.ralvavan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.easing.Easing;

import java.util.ArrayList;
import java.util.List;

/**
 * A value animated from one number to another over a duration, with an easing, looping and
 * reversing; its listeners get each value.
 */
public class AnimationMultiple {

    /**
     * Told of the animation's start, values, end and stop.
     */
    public interface AnimationMultipleListener {
        void onAnimationMultipleStarted(Object object);

        void onAnimationMultipleEnded(Object object);

        void onAnimationMultipleChanged(Object object, float[] value);

        void onAnimationMultipleStopped(Object object);
    }

    /**
     * Told of the animation's values only.
     */
    public interface OnAnimationMultipleChangedListener {
        void onAnimationMultipleChanged(Object sender, float[] value);
    }

    /**
     * Bound to the main looper so that tasks posted from other threads run on the thread the
     * animator is driven from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each dispatch iterates a copy of this list, so a listener may add another listener from
     * inside a callback without a ConcurrentModificationException.
     */
    private final List<AnimationMultipleListener> listeners = new ArrayList<AnimationMultipleListener>();
    private final ValueAnimator animator;
    /**
     * Set by stopAnimation, cleared by startAnimation and read in onAnimationEnd, because cancel
     * also ends the animator.
     */
    private boolean stopped;

    /**
     * An animation whose values and duration are given when it starts.
     */
    public AnimationMultiple() {
        // A duration of zero means a started animation jumps straight to its end value, unless the
        // three-argument startAnimation gives it a duration.
        this(0f, 1f, 0);
    }

    public AnimationMultiple(float from, float to, long duration) {
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat makes the animated value a Float, which is boxed into a one-element
                // array to fit the listener signature.
                float[] value = {(Float) animation.getAnimatedValue()};
                for (AnimationMultipleListener listener : new ArrayList<AnimationMultipleListener>(listeners)) {
                    listener.onAnimationMultipleChanged(AnimationMultiple.this, value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (AnimationMultipleListener listener : new ArrayList<AnimationMultipleListener>(listeners)) {
                    listener.onAnimationMultipleStarted(AnimationMultiple.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The cancel in stopAnimation also fires onAnimationEnd, and this guard keeps
                // listeners from getting an end right after their stop callback.
                if (stopped) return;
                for (AnimationMultipleListener listener : new ArrayList<AnimationMultipleListener>(listeners)) {
                    listener.onAnimationMultipleEnded(AnimationMultiple.this);
                }
            }
        });
    }

    public void setLoop(boolean loop) {
        // INFINITE repeats without end, while 0 plays the animation once.
        animator.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
    }

    /**
     * @param reversed true: each loop goes back from the end to the start
     */
    public void setReversed(boolean reversed) {
        // The repeat mode only applies while repeating, so REVERSE has an effect together with
        // setLoop(true).
        animator.setRepeatMode(reversed ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
    }

    public void addAnimationMultipleListener(AnimationMultipleListener listener) {
        listeners.add(listener);
    }

    /**
     * Adapts a value-only listener by forwarding changes and ignoring start, end and stop.
     */
    public void addAnimationMultipleListener(final OnAnimationMultipleChangedListener listener) {
        listeners.add(new AnimationMultipleListener() {
            @Override
            public void onAnimationMultipleStarted(Object object) {
            }

            @Override
            public void onAnimationMultipleEnded(Object object) {
            }

            @Override
            public void onAnimationMultipleChanged(Object object, float[] value) {
                listener.onAnimationMultipleChanged(object, value);
            }

            @Override
            public void onAnimationMultipleStopped(Object object) {
            }
        });
    }

    public void setAnimationEasing(final Easing easing) {
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                // The easing's result replaces the animator's linear time fraction, and that
                // fraction then picks the value between from and to.
                return easing.ease(input);
            }
        });
    }

    public void startAnimation() {
        run(new Runnable() {
            @Override
            public void run() {
                stopped = false;
                // A paused animator resumes where it paused instead of restarting from the first
                // value.
                if (animator.isPaused()) {
                    animator.resume();
                } else {
                    animator.start();
                }
            }
        });
    }

    /**
     * Starts again from the start, going from one value to the other over the duration (ms).
     */
    public void startAnimation(final float from, final float to, final int duration) {
        run(new Runnable() {
            @Override
            public void run() {
                // Cancelling first lets the new values and duration take effect on a fresh start;
                // if an animation was under way and not stopped, listeners receive an end for it.
                animator.cancel();
                animator.setFloatValues(from, to);
                animator.setDuration(duration);
            }
        });
        // Off the main thread, both tasks are posted to the same handler, so this start runs after
        // the reconfiguration above.
        startAnimation();
    }

    public void stopAnimation() {
        run(new Runnable() {
            @Override
            public void run() {
                stopped = true;
                // stopped is set before cancel so that the onAnimationEnd fired by cancel finds it
                // true.
                animator.cancel();
                for (AnimationMultipleListener listener : new ArrayList<AnimationMultipleListener>(listeners)) {
                    listener.onAnimationMultipleStopped(AnimationMultiple.this);
                }
            }
        });
    }

    public void pauseAnimation() {
        run(new Runnable() {
            @Override
            public void run() {
                animator.pause();
            }
        });
    }

    public void seekToStart() {
        seekTo(0);
    }

    /**
     * Shows the value at that time of the animation, in ms from its start.
     */
    public void seekTo(final long playTime) {
        run(new Runnable() {
            @Override
            public void run() {
                // Example: with a tween from 0 to 100 over 1000 ms and a linear easing,
                // seekTo(500) makes the value 50, which is then sent to listeners as a change.
                animator.setCurrentPlayTime(playTime);
                float[] value = {(Float) animator.getAnimatedValue()};
                for (AnimationMultipleListener listener : new ArrayList<AnimationMultipleListener>(listeners)) {
                    listener.onAnimationMultipleChanged(AnimationMultiple.this, value);
                }
            }
        });
    }

    /**
     * @return the time reached, in ms from the start
     */
    public long getSeek() {
        return animator.getCurrentPlayTime();
    }

    public boolean isAnimationRunning() {
        // A paused animator still reports that it is running, so pause is excluded here.
        return animator.isRunning() && !animator.isPaused();
    }

    private void run(Runnable task) {
        // On the main thread the task runs at once, so its effect is visible when the method
        // returns; from any other thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
