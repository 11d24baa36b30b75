package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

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
        // A separate handler, not this shared instance.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the task on the UI thread and returns once it ran (at once on the UI thread).
     */
    public void postAndWait(final Runnable task) {
        // On the UI thread the task runs at once. Waiting here would deadlock, since the posted
        // task could never run.
        if (Looper.myLooper() == getLooper()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Counted down in finally, so the waiter is released even when the task throws
                    // on the UI thread.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // On interrupt this returns, possibly before the task ran, and keeps the interrupt
            // flag set.
            Thread.currentThread().interrupt();
        }
    }
}
