package com.ralvavan.dp.reader.engine;

import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;

/**
 * The engine's thread for background housekeeping (filling bitmap pools, say).
 */
public class BackThread {

    private static final IExecutor executor = new SingleThreadExecutor();

    /**
     * @return the executor of the background thread
     */
    public static IExecutor getExecutor() {
        return executor;
    }
}
