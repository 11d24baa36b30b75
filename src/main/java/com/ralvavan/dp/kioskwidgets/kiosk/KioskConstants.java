package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import com.ralvavan.utils.greendroid.ImageSDCache;

import java.io.File;

/**
 * Where the kiosk keeps its files.
 */
public class KioskConstants {

    /**
     * @return the path of a cover in the cover cache
     */
    public static String buildCoverFilePath(Context context, String fileName) {
        // Covers share the ImageSDCache folder, so a file name names one cover for the whole
        // cache.
        return new File(ImageSDCache.getCacheFolder(context), fileName).getAbsolutePath();
    }

    /**
     * @return the folder that a source of an issue is extracted into
     */
    public static File getSourceFolder(Context context, String issueId, String sourceId) {
        // Each source gets its own folder under issues/<issueId>/, so two sources of one issue
        // never share files.
        return new File(context.getExternalFilesDir(null), "issues/" + issueId + "/" + sourceId);
    }
}
