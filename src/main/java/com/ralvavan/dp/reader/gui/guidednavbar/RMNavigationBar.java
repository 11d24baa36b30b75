/*
 * Adds eight buttons in a fixed order and forwards each click to the listener, passing itself for
 * the actions that take a notifier. Clicks made while no listener is set do nothing. The previous,
 * next and two zoom buttons are kept in fields so the owner can enable or dim them as the reading
 * position and zoom allow.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.content.Context;
import android.view.View;

/**
 * The bar of the guided navigation: previous and next zone, zoom out and in, first zone, the
 * whole page, reflowed reading, close.
 */
public class RMNavigationBar extends RMBar {

    /**
     * Told of the bar's buttons; the bar passes itself as the notifier.
     */
    public interface NavigationBarListener {
        void goToPreviousRM(Object notifier);

        void goToNextRM(Object notifier);

        void goToFirstRM(Object notifier);

        void decreaseZoomRM();

        void increaseZoomRM();

        void goToInitialRM();

        void closeBar(Object notifier);

        void startReflowNavigation();
    }

    /**
     * Set after construction; while it is null every click is ignored.
     */
    private NavigationBarListener listener;
    /**
     * Only these four buttons are kept; First, Page, Text and close have no setter here.
     */
    private final View previous;
    private final View next;
    private final View decreaseZoom;
    private final View increaseZoom;

    public RMNavigationBar(Context context) {
        super(context);
        previous = addButton("\u25C0", new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.goToPreviousRM(RMNavigationBar.this);
            }
        });
        next = addButton("\u25B6", new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.goToNextRM(RMNavigationBar.this);
            }
        });
        decreaseZoom = addButton("\u2212", new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.decreaseZoomRM();
            }
        });
        increaseZoom = addButton("+", new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.increaseZoomRM();
            }
        });
        addButton("First", new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.goToFirstRM(RMNavigationBar.this);
            }
        });
        addButton("Page", new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.goToInitialRM();
            }
        });
        addButton("Text", new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.startReflowNavigation();
            }
        });
        addButton("\u2715", new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.closeBar(RMNavigationBar.this);
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null silences the bar.
     */
    public void setOnRMNavigationBarListener(NavigationBarListener listener) {
        this.listener = listener;
    }

    /**
     * Disabling stops clicks from reaching the listener and dims the button to 40%.
     */
    public void enableGoToPreviousRMButton(boolean enabled) {
        enable(previous, enabled);
    }

    public void enableGoToNextRMButton(boolean enabled) {
        enable(next, enabled);
    }

    public void enableDecreaseZoomRMButton(boolean enabled) {
        enable(decreaseZoom, enabled);
    }

    public void enableIncreaseZoomRMButton(boolean enabled) {
        enable(increaseZoom, enabled);
    }
}
