package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters that can be combined.
 */
public class FilterUtils {

    /**
     * How a filter combines its sub-filters: all must accept, or any.
     */
    public enum FilterStrategy {
        ALL, ANY
    }

    /**
     * Accepts or refuses an item. Without sub-filters it accepts everything (override apply);
     * with sub-filters it combines their answers by its strategy (ALL by default).
     */
    public static class Filter<T> {

        private final List<Filter<T>> filters = new ArrayList<Filter<T>>();
        private FilterStrategy strategy = FilterStrategy.ALL;

        public Filter<T> addFilter(Filter<T> filter) {
            filters.add(filter);
            return this;
        }

        public Filter<T> strategy(FilterStrategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public boolean apply(T item) {
            // With no sub-filters every item passes, which is why subclasses override apply.
            if (filters.isEmpty()) return true;
            for (Filter<T> filter : filters) {
                boolean accepted = filter.apply(item);
                // ALL stops at the first refusal, and ANY stops at the first acceptance.
                if (strategy == FilterStrategy.ALL && !accepted) return false;
                if (strategy == FilterStrategy.ANY && accepted) return true;
            }
            // Reached only when no sub-filter settled it. Under ALL all accepted; under ANY none
            // did.
            return strategy == FilterStrategy.ALL;
        }
    }
}
