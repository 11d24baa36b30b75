package com.ralvavan.dp.reader.layoutelements.events;

import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;

/**
 * An event that a media element hands itself to, so that the event drives it (play, pause,
 * stop...).
 */
public interface MediaEventHandler extends ElementEvent {

    /**
     * Acts on the media element that received the event.
     */
    void handle(LayoutElementMedia<?> media);
}
