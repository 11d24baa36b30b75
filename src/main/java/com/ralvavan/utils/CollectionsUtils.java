package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Collection helpers.
 */
public class CollectionsUtils {

    /**
     * @return the value under key as a string, or def when the map is null or holds no such value
     */
    public static String optStringFromMap(Map<String, ?> map, String key, String def) {
        // A key mapped to null counts as missing. Other values go through String.valueOf, so 3
        // gives "3".
        if (map == null || map.get(key) == null) return def;
        return String.valueOf(map.get(key));
    }

    /**
     * @return a new list of the items the filter accepts, in their order
     */
    public static <T> List<T> filter(Collection<T> items, FilterUtils.Filter<T> filter) {
        List<T> result = new ArrayList<T>();
        for (T item : items) {
            // Items keep their order, and null items are passed to the filter too.
            if (filter.apply(item)) result.add(item);
        }
        return result;
    }

    /**
     * @return the first item the predicate accepts, or null
     */
    public static <T> T find(Collection<T> items, Predicate<? super T> predicate) {
        for (T item : items) {
            // Null is returned both when nothing matches and when the matching item is null
            // itself.
            if (predicate.apply(item)) return item;
        }
        return null;
    }

    /**
     * A test on one item.
     */
    public interface Predicate<T> {
        /**
         * @return true when the item passes
         */
        boolean apply(T input);
    }
}
