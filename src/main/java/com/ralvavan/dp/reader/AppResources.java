/*
 * Re-exports a few of the application's string and drawable resource ids under fixed names, so
 * that reader code can refer to AppResources instead of the application's R class.
 */
package com.ralvavan.dp.reader;

import com.moosepeterson.wrpdbtj.R;

/**
 * The reader's resources in the application.
 */
public final class AppResources {

    /**
     * Holds constants only and cannot be instantiated.
     */
    private AppResources() {
    }

    /** Strings. */
    public static final class string {
        /**
         * Each constant copies the application's R value of the same name; a resource renamed in
         * the application must be renamed here as well.
         */
        public static final int afdpreader_fatal_error_missing_path = R.string.afdpreader_fatal_error_missing_path;
        public static final int afdpreaderengine_fatal_error_integrity = R.string.afdpreaderengine_fatal_error_integrity;
        public static final int afdpreader_module_not_found_bookMark = R.string.afdpreader_module_not_found_bookMark;
        public static final int afdpreaderengine_fatal_error_cant_find_document = R.string.afdpreaderengine_fatal_error_cant_find_document;
        public static final int afdpreaderengine_fatal_error_cant_parse_document = R.string.afdpreaderengine_fatal_error_cant_parse_document;
    }

    /** Drawables. */
    public static final class drawable {
        /**
         * The drawable ids follow the same pattern as the string ids above.
         */
        public static final int afdpreader_background_progress_bar = R.drawable.afdpreader_background_progress_bar;
        public static final int afdpreader_progressbar = R.drawable.afdpreader_progressbar;
        public static final int afdpreader_matrice_view_bg = R.drawable.afdpreader_matrice_view_bg;
        public static final int afdpreader_matrice_view_item_selector = R.drawable.afdpreader_matrice_view_item_selector;
        public static final int afdpbm_ic_bookmark = R.drawable.afdpbm_ic_bookmark;
        public static final int afdpbm_ic_post_it = R.drawable.afdpbm_ic_post_it;
    }
}
