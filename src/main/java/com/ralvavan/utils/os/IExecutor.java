package com.ralvavan.utils.os;

/**
 * Runs tasks in turn on its own thread.
 */
public interface IExecutor {

    /**
     * Tasks run one at a time, in post order.
     */
    void post(Task task);

    /**
     * @return the name of the executor's thread
     */
    String getExecutorName();
}
