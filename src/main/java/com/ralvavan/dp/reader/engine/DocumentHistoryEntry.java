package com.ralvavan.dp.reader.engine;

import java.io.Serializable;

/**
 * An entry of the history of documents opened one from another, handed to the reader that opens
 * the next one.
 */
public class DocumentHistoryEntry implements Serializable {

    private static final long serialVersionUID = 1L;
}
