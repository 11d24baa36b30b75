package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.io.Serializable;

/**
 * Opens a document folder: finds the reader that fits it and makes the intent that starts it.
 */
public abstract class IReaderFactory {

    /**
     * The readers a document folder can go to.
     */
    public enum Reader {
        COMICS_SCREEN, COMICS_ANIME, MAGAZINES
    }

    /**
     * Told, from a background thread, of the result of a factory request.
     */
    public interface EventsListener<T> {
        void onDocTypeDetermined(T result);

        void onDocTypeDeterminationException(Exception e);
    }

    public abstract void getReaderForDocumentPath(Context context, String docPath, EventsListener<Reader> listener);

    /**
     * Makes the intent of the document's reader, with the extras put so far.
     */
    public abstract void start(EventsListener<Intent> listener);

    protected abstract Reader getReaderForDocumentPathSynchronous(Context context, String docPath) throws Exception;

    public abstract void putExtraDebug(String logFile);

    public abstract void putExtraLocation(ReaderLocation readerLocation);

    public abstract void putExtraIntegrityInfo(String androidHash, String issueID);

    public abstract void putExtraHistoryEntry(DocumentHistoryEntry documentHistoryEntry);

    public abstract void putExtra(String name, String value);

    public abstract void putExtra(String name, boolean value);

    public abstract void putExtra(String name, long value);

    public abstract void putExtra(String name, int value);

    public abstract void putExtra(String name, double value);

    public abstract void putExtra(String name, Serializable value);

    public abstract void putExtra(String name, Parcelable value);
}
