/*
 * Stand-in for the native PDF SDK's exception of the same name (see EMBJavaSupport): it signals
 * a bad argument or handle given to the PDF engine.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class parameterException extends RuntimeException {

    public parameterException(String message) {
        super(message);
    }
}
