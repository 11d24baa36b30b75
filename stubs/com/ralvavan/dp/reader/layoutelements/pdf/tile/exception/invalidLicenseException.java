/*
 * Stand-in for the native PDF SDK's exception of the same name (see EMBJavaSupport): it signals
 * a refused licence unlock.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class invalidLicenseException extends RuntimeException {

    public invalidLicenseException(String message) {
        super(message);
    }
}
