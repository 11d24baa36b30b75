package com.ralvavan.events;

/**
 * An event with a parameter, sent to every listener registered for its listener class.
 */
public abstract class DispatchEvent1<T> {

    /**
     * This is the lookup key in DispatchListenersManager; the param given to perform reaches each
     * listener as passed.
     */
    private final Class<T> listenerClass;

    public DispatchEvent1(Class<T> listenerClass) {
        this.listenerClass = listenerClass;
    }

    public Class<T> getListenerClass() {
        return listenerClass;
    }

    /**
     * Tells one listener.
     */
    public abstract void dispatch(Object listener, Object param);
}
