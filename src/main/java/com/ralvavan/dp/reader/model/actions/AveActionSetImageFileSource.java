package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.FileSource;

/**
 * Makes the target image element show another file; an empty source clears it.
 */
public class AveActionSetImageFileSource extends AveActionDescription {

    /**
     * Starts as an empty source, so an action with no file set clears the target's image.
     */
    private FileSource fileSource = new FileSource();

    public FileSource getFileSource() {
        return fileSource;
    }

    public void setFileSource(FileSource fileSource) {
        this.fileSource = fileSource;
    }
}
