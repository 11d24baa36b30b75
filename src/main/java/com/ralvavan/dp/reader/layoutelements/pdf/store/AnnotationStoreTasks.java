/*
 * Runs annotation deletes and queries off the main thread and hands their results back through
 * callbacks. Each instance takes a repository from AnnotationStoreProvider and submits AsyncTasks
 * to the shared static executor; onPostExecute, which AsyncTask runs on the main thread, passes
 * each result to the callback.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.store;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.annotations.AnnotationDbHelper;
import com.ralvavan.dp.annotations.AnnotationRepository;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationElement;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnnotationStoreTasks {

    /** One thread for every helper, so that none is left behind by the helpers made per view. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Refers to the shared static executor, so tasks from every instance wait in one queue.
     */
    ExecutorService executor;
    AnnotationRepository store;


    public AnnotationStoreTasks(Context context) {
        store = AnnotationStoreProvider.getInstance(context.getApplicationContext()).createStore();
        // A single-thread executor makes deletes and loads run one at a time, in submission order.
        executor = EXECUTOR;
    }

    /**
     * @param selection the anotation selection
     * @param callback  the callback
     */
    public void deleteAnnotation(AnnotationElement selection, final AnnotationDbHelper.Callback<Boolean> callback) {
        // The callback receives the repository's delete result on the main thread, or false when
        // the task gets anything other than exactly one element; accept is called unconditionally,
        // so the callback must be non-null.
        new AsyncTask<AnnotationElement, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(AnnotationElement... params) {
                return deleteInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                notifyResult(aBoolean);
            }


            protected Boolean deleteInBackground(AnnotationElement... params) {

                if (params != null && params.length == 1) {
                    return store.delete(params[0]);
                }

                return false;
            }

            protected void notifyResult(Boolean result) {
                callback.accept(result);
            }

        }.executeOnExecutor(executor, selection);

    }


    /**
     * Queries with the given selection and passes the mapped elements to the callback on the main
     * thread; the callback receives null when the task gets anything other than exactly one
     * selection.
     */
    public void loadAnnotations(AnnotationDbHelper.Selection selection, final AnnotationDbHelper.Callback<List<AnnotationElement>> callback) {
        new AsyncTask<AnnotationDbHelper.Selection, Void, List<AnnotationElement>>() {

            @Override
            protected List<AnnotationElement> doInBackground(AnnotationDbHelper.Selection... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<AnnotationElement> result) {
                notifyResult(result);
            }

            protected List<AnnotationElement> loadInBackground(AnnotationDbHelper.Selection... params) {

                if (params != null && params.length == 1) {
                    return store.query(params[0]);
                }

                return null;
            }

            protected void notifyResult(List<AnnotationElement> result) {
                callback.accept(result);
            }

        }.executeOnExecutor(executor, selection);
    }

    /**
     * Exposes the repository this instance submits its tasks against.
     */
    public AnnotationRepository getStore() {
        return store;
    }
}
