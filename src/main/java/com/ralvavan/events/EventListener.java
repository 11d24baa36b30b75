package com.ralvavan.events;

/**
 * Told of an {@link Event} it was added to.
 */
public interface EventListener<T> {

    /**
     * @param sender what the event happened to
     * @param event  the event's value
     */
    void onNotify(Object sender, T event);
}
