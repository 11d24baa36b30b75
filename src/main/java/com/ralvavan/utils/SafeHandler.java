package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler of the UI thread, shared by the app.
 */
public class SafeHandler extends Handler {

    private static SafeHandler instance;

    private SafeHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized SafeHandler getInstance() {
        if (instance == null) {
            instance = new SafeHandler();
        }
        return instance;
    }

    /**
     * @return a new handler of the UI thread
     */
    public Handler createHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
