package com.ralvavan.utils;

import android.text.TextUtils;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * @return the text with its first letter in upper case; null and empty text are returned as is
     */
    public static String capitalizeFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) return text;
        // Only the first char changes case, with the default locale's rules, e.g. "abC" gives
        // "AbC".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * @return the first value that is neither null nor empty, or null when there is none
     */
    public static String firstNonNullOrEmpty(String... values) {
        for (String value : values) {
            // Empty strings are skipped like nulls, and no values at all gives null.
            if (!TextUtils.isEmpty(value)) return value;
        }
        return null;
    }
}
