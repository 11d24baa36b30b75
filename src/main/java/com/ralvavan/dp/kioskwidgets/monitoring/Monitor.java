package com.ralvavan.dp.kioskwidgets.monitoring;

import java.util.Map;

/**
 * Records monitored objects from their data.
 */
public interface Monitor<T extends Monitored> {

    /**
     * @return the monitored object recorded from the data
     */
    T monitor(Map<String, String> data);

    /**
     * Blanks what the monitored object may not show.
     */
    void clear(T monitored);

    /**
     * @return what the monitored object may show, by label
     */
    Map<String, String> getInfos(T monitored);
}
