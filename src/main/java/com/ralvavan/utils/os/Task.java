package com.ralvavan.utils.os;

import android.os.Handler;
import android.os.Looper;

/**
 * Work on some data done off the UI thread: doInBackground runs on an executor's thread, then
 * postExecute gets its result on the main thread.
 */
public abstract class Task<D, R> implements Runnable {

    /**
     * Built on the main looper when the class loads, so posts from any thread reach the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static IExecutor defaultExecutor;

    protected D _data;
    private volatile boolean cancelled;

    public Task(D data) {
        _data = data;
    }

    public abstract R doInBackground();

    public abstract void postExecute(R result);

    /**
     * Runs the task on the shared task thread.
     */
    public void execute() {
        // Locked on the class so two first calls from different threads cannot each create a
        // shared executor.
        synchronized (Task.class) {
            if (defaultExecutor == null) defaultExecutor = new SingleThreadExecutor();
        }
        executeOnExecutor(defaultExecutor);
    }

    public void executeOnExecutor(IExecutor executor) {
        executor.post(this);
    }

    /**
     * Runs the task on the calling thread: doInBackground, then postExecute.
     */
    @Override
    public void run() {
        // Both steps run on the calling thread here; only runInBackground moves postExecute to the
        // main thread.
        postExecute(doInBackground());
    }

    /**
     * Runs doInBackground on the calling thread and hands the result to the main thread.
     */
    void runInBackground() {
        // The result is computed on the calling thread before the post, so postExecute always sees
        // the finished value.
        final R result = doInBackground();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                postExecute(result);
            }
        });
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
        onCancelled();
    }

    public void onCancelled() {
    }
}
