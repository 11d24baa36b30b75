package com.ralvavan.dp.reader;

import com.moosepeterson.wrpdbtj.R;

/**
 * The reader's resources in the application.
 */
public final class AppResources {

    private AppResources() {
    }

    /** Strings. */
    public static final class string {
        public static final int afdpreader_fatal_error_missing_path = R.string.afdpreader_fatal_error_missing_path;
        public static final int afdpreaderengine_fatal_error_integrity = R.string.afdpreaderengine_fatal_error_integrity;
        public static final int afdpreaderengine_fatal_error_cant_find_document = R.string.afdpreaderengine_fatal_error_cant_find_document;
        public static final int afdpreaderengine_fatal_error_cant_parse_document = R.string.afdpreaderengine_fatal_error_cant_parse_document;
    }
}
