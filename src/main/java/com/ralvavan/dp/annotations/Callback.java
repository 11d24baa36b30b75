package com.ralvavan.dp.annotations;

/**
 * Receives the result of an annotation store task on the main thread.
 *
 * @param <T> the type of the result
 */
public interface Callback<T> extends AnnotationDbHelper.Callback<T> {
}
