/*
 * Wraps a JDK single-thread ExecutorService whose one daemon thread carries a name that is unique
 * in the process. Each posted Task has its background step run on that thread in posting order.
 */
package com.ralvavan.utils.os;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks one after the other, in the order they were posted, on one named thread.
 */
public class SingleThreadExecutor implements IExecutor {

    private static final AtomicInteger COUNT = new AtomicInteger();

    /**
     * Each instance takes the next count, so the first is named SingleThreadExecutor-1 and the
     * second SingleThreadExecutor-2.
     */
    private final String name = "SingleThreadExecutor-" + COUNT.incrementAndGet();
    private final ExecutorService service = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name);
            // As a daemon, an idle executor thread does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    @Override
    public void post(final Task task) {
        service.execute(new Runnable() {
            @Override
            public void run() {
                // runInBackground runs doInBackground on this thread and posts postExecute to the
                // main thread.
                task.runInBackground();
            }
        });
    }

    @Override
    public String getExecutorName() {
        return name;
    }
}
