package com.ralvavan.dp.annotations;

/**
 * A SQL where clause with its arguments, for queries of the annotation store.
 */
public interface Selection extends AnnotationDbHelper.Selection {
}
