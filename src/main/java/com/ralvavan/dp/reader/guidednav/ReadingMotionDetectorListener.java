package com.ralvavan.dp.reader.guidednav;

/**
 * Told when a reading motion is found under a gesture, or no longer.
 */
public interface ReadingMotionDetectorListener {

    void onDetectedRM(Object notifier, ReadingMotionDetection detection);

    void onDetectorRMLost(Object notifier);
}
