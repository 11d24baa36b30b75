/*
 * Stand-in for the native PDF SDK's exception of the same name (see EMBJavaSupport): it signals
 * a call made in the wrong state of the PDF engine.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class statusException extends RuntimeException {

    public statusException(String message) {
        super(message);
    }
}
