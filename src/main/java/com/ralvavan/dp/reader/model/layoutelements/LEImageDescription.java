package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.File;
import java.util.Map;

/**
 * An image element: its file; a button shows a pressed look; fullScreen opens it full screen on a
 * double tap; panZoom 1 lets it be panned and zoomed inside its frame, 2 panned only.
 */
public class LEImageDescription extends LayoutElementDescription {

    /**
     * Starts as an empty source, so getFileSource is not null unless a caller sets null.
     */
    private FileSource fileSource = new FileSource();
    private boolean button;
    private boolean fullScreen;
    private int panZoom;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        // The file is resolved against the document folder; a missing attribute keeps the empty
        // source.
        if (a.get("file") != null) fileSource = new FileSource(documentFolder, a.get("file"));
        button = Constants.parseBoolean(a.get("button"));
        fullScreen = Constants.parseBoolean(a.get("fullScreen"));
        panZoom = Constants.parseInt(a.get("panZoom"));
    }

    public FileSource getFileSource() {
        return fileSource;
    }

    public void setFileSource(FileSource fileSource) {
        this.fileSource = fileSource;
    }

    public boolean isButton() {
        return button;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * @return 0 a plain image, 1 pan and zoom, 2 pan only
     */
    public int getPanZoom() {
        return panZoom;
    }
}
