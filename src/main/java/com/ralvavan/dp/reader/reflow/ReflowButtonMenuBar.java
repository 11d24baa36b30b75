package com.ralvavan.dp.reader.reflow;

/**
 * The reflow button of the bars.
 */
public class ReflowButtonMenuBar {

    /**
     * What the reflow button works for.
     */
    public interface ReflowButtonListener {
    }
}
