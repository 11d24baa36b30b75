package com.ralvavan.dp.connection.model;

/**
 * Kinds of issue package ("source") that the kiosk server lists.
 */
public class SourceInfo {

    /**
     * What a source holds: the whole issue, or a preview of it.
     */
    public enum SourceType {
        /**
         * Source looks these names up with valueOf on the catalogue's text, so renaming a constant
         * stops that text from being read.
         */
        CONTENT, PREVIEW
    }

    /**
     * How a source is packed: one archive, or several parts of which the first is readable alone.
     */
    public enum SourceKind {
        SINGLE, MULTI_PART
    }
}
