/*
 * Keeps one process-wide map from a listener class to its registered listeners, and sends events
 * to them synchronously on the caller's thread. Changes to the map and lookups are synchronized,
 * while dispatch runs outside the lock over a copy of the list.
 */
package com.ralvavan.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide registry of listeners by listener interface; events are sent synchronously to the
 * listeners of their class.
 */
public class DispatchListenersManager {

    private static DispatchListenersManager instance;

    private final Map<Class<?>, List<Object>> listeners = new HashMap<Class<?>, List<Object>>();

    public static synchronized DispatchListenersManager getInstance() {
        if (instance == null) {
            instance = new DispatchListenersManager();
        }
        return instance;
    }

    public synchronized <T> void addListener(Class<T> type, T listener) {
        List<Object> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<Object>();
            listeners.put(type, list);
        }
        // A listener equal to one already registered is not added again, so it is told once per
        // event.
        if (!list.contains(listener)) list.add(listener);
    }

    public synchronized void removeListener(Class<?> type, Object listener) {
        List<Object> list = listeners.get(type);
        // The emptied list stays in the map under its class.
        if (list != null) list.remove(listener);
    }

    private synchronized List<Object> listenersOf(Class<?> type) {
        List<Object> list = listeners.get(type);
        // Returning a copy lets a listener add or remove listeners during dispatch; one removed
        // mid-dispatch still receives the event being sent.
        return list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
    }

    public void perform(DispatchEvent<?> event) {
        for (Object listener : listenersOf(event.getListenerClass())) event.dispatch(listener);
    }

    public void perform(DispatchEvent1<?> event, Object param) {
        for (Object listener : listenersOf(event.getListenerClass())) event.dispatch(listener, param);
    }
}
