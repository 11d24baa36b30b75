package com.ralvavan.dp.reader.model;

import java.io.File;
import java.io.Serializable;

/**
 * A file of the document: its path relative to the document folder and its absolute path. An
 * empty source names no file.
 */
public class FileSource implements Serializable {

    private String relativePath;
    private String absoluteFilePath;
    /**
     * An empty source has both paths null and the File type.
     */
    private Constants.FileSourceType type = Constants.FileSourceType.File;

    public FileSource() {
    }

    /**
     * @param documentFolder the document folder
     * @param relativePath   the path in it, or an address (http or https)
     */
    public FileSource(File documentFolder, String relativePath) {
        this.relativePath = relativePath;
        if (relativePath.startsWith("http://") || relativePath.startsWith("https://")) {
            type = Constants.FileSourceType.URL;
            absoluteFilePath = relativePath;
        } else {
            File file = new File(documentFolder, relativePath);
            absoluteFilePath = file.getAbsolutePath();
            // The type is fixed here. A path that does not exist stays File, and the setters never
            // change the type.
            if (file.isDirectory()) type = Constants.FileSourceType.Folder;
        }
    }

    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }

    public void setAbsoluteFilePath(String absoluteFilePath) {
        this.absoluteFilePath = absoluteFilePath;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public Constants.FileSourceType getType() {
        return type;
    }
}
