package com.ralvavan.utils.greendroid;

import android.content.Context;

import com.ralvavan.utils.crypto.MD5;

import java.io.File;

/**
 * Disk cache of downloaded images: one file per image identifier, in the app's cache folder.
 */
public class ImageSDCache {

    /**
     * @param urlOrIdentifier the image URL or cache identifier
     * @return the file name under which the cache stores that image; none (empty) for no image,
     *         as for an issue whose cover was never shown
     */
    public static String getFileNameFromUrl(String urlOrIdentifier) {
        // Hashing gives a name of hex digits only, whatever characters the URL holds; null maps to
        // the empty name.
        return urlOrIdentifier == null ? "" : MD5.getHashString(urlOrIdentifier);
    }

    /**
     * @param context any context
     * @return the folder that holds the cached images
     */
    public static File getCacheFolder(Context context) {
        File folder = new File(context.getCacheDir(), "images");
        // The result is ignored: mkdirs returns false when the folder already exists, and it runs
        // on every lookup.
        folder.mkdirs();
        return folder;
    }

    /**
     * @param context any context
     * @param urlOrIdentifier the image URL or cache identifier
     * @return the cache file of that image, which may not exist yet
     */
    public static File getFile(Context context, String urlOrIdentifier) {
        return new File(getCacheFolder(context), getFileNameFromUrl(urlOrIdentifier));
    }
}
