package com.ralvavan.events;

/**
 * An event sent to every listener registered for its listener class.
 */
public abstract class DispatchEvent<T> {

    /**
     * DispatchListenersManager looks up the listeners this event goes to under this key.
     */
    private final Class<T> listenerClass;

    public DispatchEvent(Class<T> listenerClass) {
        this.listenerClass = listenerClass;
    }

    public Class<T> getListenerClass() {
        return listenerClass;
    }

    /**
     * Tells one listener.
     */
    public abstract void dispatch(Object listener);
}
