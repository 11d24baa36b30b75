package com.ralvavan.utils.widgets;

import android.graphics.Bitmap;

/**
 * Changes an image after it is loaded and before it is shown.
 */
public interface ImageProcessor {

    /**
     * @return the processed image
     */
    Bitmap processImage(Bitmap bitmap);
}
