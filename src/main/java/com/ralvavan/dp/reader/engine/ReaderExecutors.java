package com.ralvavan.dp.reader.engine;

import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;

/**
 * The executors the reader's elements load their content on.
 */
public class ReaderExecutors {

    /**
     * Static, so every element of every reader shares this one executor, created when the class
     * loads.
     */
    private static final IExecutor defaultExecutor = new SingleThreadExecutor();

    /**
     * @return the executor for the elements' loading work
     */
    public static IExecutor getDefaultExecutor() {
        return defaultExecutor;
    }
}
