/*
 * Stand-in for the native PDF SDK's exception of the same name (see EMBJavaSupport): it signals
 * an error of the PDF engine.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class errorException extends RuntimeException {

    public errorException(String message) {
        super(message);
    }
}
