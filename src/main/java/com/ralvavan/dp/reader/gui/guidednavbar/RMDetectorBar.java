package com.ralvavan.dp.reader.gui.guidednavbar;

import android.content.Context;

/**
 * The bar shown when a reading motion is found under a tap: go to the previous, next or first
 * zone, or close.
 */
public class RMDetectorBar extends RMBar {

    /**
     * Told of the bar's buttons; the bar passes itself as the notifier.
     */
    public interface OnRMDetectorBarListener {
        void goToPreviousRM(Object notifier);

        void goToNextRM(Object notifier);

        void goToFirstRM(Object notifier);

        void closeBar(Object notifier);
    }

    private OnRMDetectorBarListener listener;

    public RMDetectorBar(Context context) {
        super(context);
        // The order of the addButton calls sets the buttons left to right: previous, first
        // ('Read'), next, close.
        addButton("\u25C0", new Runnable() {
            @Override
            public void run() {
                // Taps before a listener is set are ignored.
                if (listener != null) listener.goToPreviousRM(RMDetectorBar.this);
            }
        });
        addButton("Read", new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.goToFirstRM(RMDetectorBar.this);
            }
        });
        addButton("\u25B6", new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.goToNextRM(RMDetectorBar.this);
            }
        });
        addButton("\u2715", new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.closeBar(RMDetectorBar.this);
            }
        });
    }

    /**
     * Null removes the listener; the buttons then do nothing.
     */
    public void setOnRMDetectorBarListener(OnRMDetectorBarListener listener) {
        this.listener = listener;
    }
}
