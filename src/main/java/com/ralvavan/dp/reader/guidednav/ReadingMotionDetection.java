package com.ralvavan.dp.reader.guidednav;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

/**
 * A reading motion found under a gesture: the page, the zone and the point (screen coordinates).
 */
public class ReadingMotionDetection {

    private final LayoutContainer container;
    private final ReadingMotion readingMotion;
    private final ReadingZone zone;
    private final Constants.Point position;
    private final boolean silent;

    /**
     * @param silent true when the detection must not show the detector bar
     */
    public ReadingMotionDetection(LayoutContainer container, ReadingMotion readingMotion, ReadingZone zone, Constants.Point position, boolean silent) {
        this.container = container;
        this.readingMotion = readingMotion;
        this.zone = zone;
        this.position = position;
        this.silent = silent;
    }

    public LayoutContainer getContainer() {
        return container;
    }

    public ReadingMotion getReadingMotion() {
        return readingMotion;
    }

    public ReadingZone getZone() {
        return zone;
    }

    public Constants.Point getPosition() {
        return position;
    }

    public boolean isSilent() {
        return silent;
    }
}
