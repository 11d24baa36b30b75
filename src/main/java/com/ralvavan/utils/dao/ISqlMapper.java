package com.ralvavan.utils.dao;

import android.content.ContentValues;

/**
 * Maps the rows of a SQL table to objects and back.
 *
 * @param <T> the type of the mapped objects
 */
public interface ISqlMapper<T> {

    /**
     * @param cursor a cursor on the row to read
     * @return the object made from the row
     */
    T convert(Object cursor);

    /**
     * @param object the object to write
     * @return the column values of its row
     */
    ContentValues createSaveValues(T object);

    /**
     * @param object a mapped object
     * @return the value of its key column
     */
    String getId(T object);
}
