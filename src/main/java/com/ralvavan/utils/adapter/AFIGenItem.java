package com.ralvavan.utils.adapter;

/**
 * A list item view that shows a model.
 */
public interface AFIGenItem<T> {

    /**
     * Also called on reused views, replacing what an earlier item showed.
     */
    void updateModel(T data);
}
