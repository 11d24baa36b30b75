package com.ralvavan.dp.reader.modules;

/**
 * A reader module the document needs is not in the application.
 */
public class ModuleNotFoundException extends Exception {

    /**
     * Checked, so callers must catch or declare it. The message is its only detail.
     */
    public ModuleNotFoundException(String message) {
        super(message);
    }
}
