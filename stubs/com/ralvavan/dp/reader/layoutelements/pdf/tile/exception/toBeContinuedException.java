/*
 * Stand-in for the native PDF SDK's exception of the same name (see EMBJavaSupport): it signals
 * a progressive operation of the PDF engine that is not finished.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class toBeContinuedException extends RuntimeException {

    public toBeContinuedException(String message) {
        super(message);
    }
}
