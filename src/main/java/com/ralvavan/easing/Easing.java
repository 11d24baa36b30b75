package com.ralvavan.easing;

/**
 * Easing curves: they map a progress from 0 to 1 to an eased progress.
 */
public enum Easing {
    LINEAR, QUADRATIC_IN, QUADRATIC_OUT, QUADRATIC_IN_OUT;

    /**
     * @param t the progress, from 0 to 1
     * @return the eased progress
     */
    public float ease(float t) {
        switch (this) {
            case QUADRATIC_IN:
                return t * t;
            case QUADRATIC_OUT:
                return 1 - (1 - t) * (1 - t);
            case QUADRATIC_IN_OUT:
                // Both halves give 0.5 at t = 0.5. For example, t = 0.25 gives 0.125 and t = 0.75
                // gives 0.875.
                return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
            default:
                return t;
        }
    }
}
