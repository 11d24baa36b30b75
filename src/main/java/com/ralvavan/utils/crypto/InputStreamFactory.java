package com.ralvavan.utils.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the files of the open document. Documents are stored as they are read, so files are
 * opened as they are; the key is kept for the document's renderers.
 */
public class InputStreamFactory {

    /**
     * Never null: before any document and after release, a factory with no path and no key is in
     * use.
     */
    private static InputStreamFactory instance = new InputStreamFactory(null, null);

    private final String documentPath;
    private final String key;

    private InputStreamFactory(String documentPath, String key) {
        this.documentPath = documentPath;
        this.key = key;
    }

    /**
     * @return the factory of the open document (one for plain files before any is open)
     */
    public static synchronized InputStreamFactory getInstance() {
        return instance;
    }

    /**
     * Makes the factory of a document the one in use.
     */
    public static synchronized InputStreamFactory getInstance(String documentPath, String key) {
        // A new factory replaces the old one; holders of the old instance keep its path and key.
        instance = new InputStreamFactory(documentPath, key);
        return instance;
    }

    /**
     * Forgets the open document.
     */
    public static synchronized void release() {
        instance = new InputStreamFactory(null, null);
    }

    public String getKey() {
        return key;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    /**
     * @return the file's stream, or null when it cannot be opened
     */
    public InputStream createInputStream(String path) {
        return createInputStream(new File(path));
    }

    /**
     * @return the file's stream, or null when it cannot be opened
     */
    public InputStream createInputStream(File file) {
        try {
            // A missing or unreadable file gives null instead of an exception, so callers check
            // for null.
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the decrypted bytes of the PDF's encrypted range, or null: files are stored as they
     *         are read, so none is encrypted
     */
    public byte[] getPdfDecryptedData(String path) {
        // Null here and 0 from the size and offset methods tell callers there is no encrypted
        // range; the key is not used for reading.
        return null;
    }

    /**
     * @return the length of the PDF's encrypted range once decrypted (0: none)
     */
    public int getResultSizeDecryptedOf(String path) {
        return 0;
    }

    /**
     * @return the length of the PDF's encrypted range (0: none)
     */
    public int getSizeCryptedOf(String path) {
        return 0;
    }

    /**
     * @return where the PDF's encrypted range starts
     */
    public int getPdfOffsetCrypted(String path) {
        return 0;
    }
}
