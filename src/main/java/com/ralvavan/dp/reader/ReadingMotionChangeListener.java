package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Told, through the DispatchListenersManager, when the guided navigation moves to another
 * reading motion.
 */
public interface ReadingMotionChangeListener {

    /**
     * Receives the reading motion the guided navigation now follows.
     */
    void onReadingMotionChanged(ReadingMotion newMotion);
}
