package com.ralvavan.dp.reader.guidednav;

/**
 * Told of the guided navigation: it moved to another zone, or it ended.
 */
public interface ReadingMotionNavigationListener {

    void onNavigationStopped();

    void onReadingMotionUpdated();
}
