package com.ralvavan.dp.annotations;

/**
 * An object that carries a string id.
 */
public interface Identifiable {

    /**
     * @return the id, or null when none was given yet
     */
    String getId();
}
