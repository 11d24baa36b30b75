/*
 * Holds a load state and a memory size that tell registered listeners of each change through a
 * lazily built PropertyChangeSupport; subclasses fire their own properties through support(). Each
 * setter stores the new value first, then fires an event with the old and new values, which
 * PropertyChangeSupport skips when they are equal and non-null.
 */
package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Observable state of a model object; listeners are told of each property change by name.
 */
public class Status implements Serializable {

    /**
     * How far a layout element's content is loaded.
     */
    public enum LoadState {
        None, Loading, Loaded
    }

    /**
     * The status's own properties.
     */
    public enum Properties {
        STATE, MEMORYSIZE
    }

    /**
     * Not serialized, so listeners registered before serialization are not carried over to the
     * deserialized copy.
     */
    private transient PropertyChangeSupport support;
    private LoadState state = LoadState.None;
    private long memorySize;

    /**
     * @return the listeners' support, made again after the status is deserialized
     */
    protected synchronized PropertyChangeSupport support() {
        if (support == null) support = new PropertyChangeSupport(this);
        return support;
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support().addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        support().removePropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support().removePropertyChangeListener(listener);
        // Removing the plain listener leaves registrations made for a named property; this loop
        // finds those proxies and removes each one under its property name.
        for (PropertyChangeListener named : support().getPropertyChangeListeners()) {
            if (named instanceof java.beans.PropertyChangeListenerProxy
                    && ((java.beans.PropertyChangeListenerProxy) named).getListener() == listener) {
                support().removePropertyChangeListener(((java.beans.PropertyChangeListenerProxy) named).getPropertyName(), listener);
            }
        }
    }

    public LoadState getState() {
        return state;
    }

    public void setState(LoadState state) {
        LoadState old = this.state;
        this.state = state;
        // The field is set before firing, so a listener that calls getState() sees the new value.
        support().firePropertyChange(Properties.STATE.toString(), old, state);
    }

    public void setMemorySize(long memorySize) {
        long old = this.memorySize;
        this.memorySize = memorySize;
        support().firePropertyChange(Properties.MEMORYSIZE.toString(), old, memorySize);
    }
}
