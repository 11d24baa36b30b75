/*
 * Stand-in for the native PDF SDK's exception of the same name (see EMBJavaSupport): it signals
 * a lack of memory in the PDF engine.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class memoryException extends RuntimeException {

    public memoryException(String message) {
        super(message);
    }
}
