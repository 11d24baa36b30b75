/*
 * Lazily created process-wide holder of one AnnotationDbHelper, from which each createStore call
 * builds a new AnnotationRepository using AnnotationSqlMapper.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.store;

import android.content.Context;

import com.ralvavan.dp.annotations.AnnotationDbHelper;
import com.ralvavan.dp.annotations.AnnotationRepository;

public class AnnotationStoreProvider {

    AnnotationDbHelper database;

    public static AnnotationStoreProvider instance;

    private AnnotationStoreProvider(Context context) {
        // Only the application context is kept, so the helper does not hold on to an Activity
        // passed in.
        database = new AnnotationDbHelper(context.getApplicationContext());
    }

    public static AnnotationStoreProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AnnotationStoreProvider(context);
        }
        return instance;
    }

    public AnnotationRepository createStore() {
        return new AnnotationRepository<>(database, new AnnotationSqlMapper());

    }


}
