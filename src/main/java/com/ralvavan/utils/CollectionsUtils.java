package com.ralvavan.utils;

import java.util.Map;

/**
 * Collection helpers.
 */
public class CollectionsUtils {

    /**
     * @return the value under key as a string, or def when the map is null or holds no such value
     */
    public static String optStringFromMap(Map<String, ?> map, String key, String def) {
        if (map == null || map.get(key) == null) return def;
        return String.valueOf(map.get(key));
    }
}
