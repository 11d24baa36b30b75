package com.ralvavan.dp.kioskwidgets.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.widgets.ImageProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * Cover addresses of the issues and the cache ids their images are kept under, one per issue and
 * size.
 */
public class CoverManager {

    private static CoverManager instance;

    private final Map<String, String> coverUrls = new HashMap<String, String>();

    /**
     * The context is not used; one manager is shared by the whole process.
     */
    public static synchronized CoverManager getInstance(Context context) {
        if (instance == null) {
            instance = new CoverManager();
        }
        return instance;
    }

    /**
     * @return the cache id of the issue's cover at that size
     */
    public String getCoverID(IssueKiosk issue, Point size) {
        // Example: issue 42 at 300 by 400 gives 42_300x400.
        return issue.getId() + "_" + size.x + "x" + size.y;
    }

    /**
     * @return true when the cover address of that id is already known
     */
    public synchronized boolean containsCoverURL(String coverId) {
        return coverUrls.containsKey(coverId);
    }

    /**
     * @return the address of the issue's cover, remembered under coverId
     */
    public synchronized String getCoverURL(IssueKiosk issue, Point size, String coverId) {
        // size is not used, so every size of an issue stores the same address; a later call
        // overwrites the address of that id.
        coverUrls.put(coverId, issue.getCoverUrl());
        return issue.getCoverUrl();
    }

    /**
     * @return the address remembered under coverId, or null
     */
    public synchronized String getCoverURL(String coverId) {
        return coverUrls.get(coverId);
    }

    /**
     * @return a cover id already known for the issue, or null
     */
    public synchronized String getAvailableCoverId(String issueId) {
        for (String coverId : coverUrls.keySet()) {
            // The trailing underscore keeps issue 4 from matching 42_300x400. When several sizes
            // are known, the one returned depends on HashMap order.
            if (coverId.startsWith(issueId + "_")) return coverId;
        }
        return null;
    }

    /**
     * @return a processor that gives covers a drop shadow
     */
    public static ImageProcessor buildShadowImageProcessor(Context context) {
        // 4 density-independent pixels, e.g. 8 px at density 2.0; the shadow is half-opaque black.
        final int radius = Math.round(4 * context.getResources().getDisplayMetrics().density);
        return new ImageProcessor() {
            @Override
            public Bitmap processImage(Bitmap bitmap) {
                return BitmapUtils.addShadow(bitmap, radius, Color.argb(128, 0, 0, 0));
            }
        };
    }
}
