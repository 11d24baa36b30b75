package com.ralvavan.dp.reader.storage;

import android.content.Context;

/**
 * Where the reader keeps the files it makes itself (sound recordings).
 */
public class FileStorage {

    private final Context context;

    private FileStorage(Context context) {
        // Keeps the application context, so the storage holds no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * @return the storage of the context's app
     */
    public static FileStorage getInstance(Context context) {
        // Builds a new object on each call, not a shared one. Every object gives the same folder.
        return new FileStorage(context);
    }

    /**
     * @return the absolute path of the folder, in the app's private files
     */
    public String getStorageDirectory() {
        return context.getFilesDir().getAbsolutePath();
    }
}
