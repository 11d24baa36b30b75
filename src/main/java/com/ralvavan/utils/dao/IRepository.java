package com.ralvavan.utils.dao;

import java.util.List;

/**
 * Reads, saves and deletes objects of one kind in a store.
 *
 * @param <T> the type of the stored objects
 */
public interface IRepository<T> {

    /**
     * @param selection what to look for
     * @return the objects that match
     */
    List<T> find(Object selection);

    /**
     * @return every stored object
     */
    List<T> getAll();

    /**
     * Inserts the object, or replaces the stored one with the same id.
     *
     * @param object the object to save
     * @return true when it was saved
     */
    boolean save(T object);

    /**
     * @param object the object to delete
     * @return true when a stored object was deleted
     */
    boolean delete(T object);

    /**
     * @param id the id to look for
     * @return the only object with that id, or null
     */
    T findOneById(String id);
}
