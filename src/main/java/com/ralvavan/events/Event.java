package com.ralvavan.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event that its listeners are told of, at once and in the order they were added.
 */
public class Event<T> {

    /**
     * This is copy-on-write: a listener added during dispatch misses that event, and iterating
     * needs no lock. A listener added twice is told twice.
     */
    private final List<EventListener<T>> listeners = new CopyOnWriteArrayList<EventListener<T>>();

    public void add(EventListener<T> listener) {
        listeners.add(listener);
    }

    /**
     * Tells every listener, on the calling thread.
     */
    public void dispatch(Object sender, T event) {
        for (EventListener<T> listener : listeners) {
            listener.onNotify(sender, event);
        }
    }
}
