package com.ralvavan.utils;

import android.content.Context;

/**
 * Unit conversions.
 */
public class Pixels {

    /**
     * @return the number of pixels that the given density-independent pixels take on this screen
     */
    public static int convertDipsToPixels(Context context, int dips) {
        // Adding 0.5 rounds to the nearest pixel. For example, 10 dips at density 1.5 give 15.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
