package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;

import java.io.File;
import java.util.Map;

/**
 * A video element: its file (or address) and the poster shown while it does not play; autoPlay
 * starts it autoPlayDelay ms after its page shows; it may go full screen (canGoFullScreen) or play
 * only there (fullScreenOnly), close at its end, hide its controller bar; the rest as a sound's.
 */
public class LEVideoDescription extends LESoundDescription {

    private FileSource alternateImageFileSource;
    private boolean canGoFullScreen;
    private boolean fullScreenOnly;
    private boolean closeAtEnd;
    private boolean hiddenControlBar;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        if (a.get("poster") != null) alternateImageFileSource = new FileSource(documentFolder, a.get("poster"));
        // The attribute read here is "fullScreen", not "canGoFullScreen".
        canGoFullScreen = Constants.parseBoolean(a.get("fullScreen"));
        fullScreenOnly = Constants.parseBoolean(a.get("fullScreenOnly"));
        closeAtEnd = Constants.parseBoolean(a.get("closeAtEnd"));
        hiddenControlBar = Constants.parseBoolean(a.get("hiddenControlBar"));
    }

    /**
     * @return the video's file; its path is null when the document gives none
     */
    @Override
    public FileSource getFileSource() {
        // This never returns null: when no file is given, each call returns a new empty
        // FileSource.
        return super.getFileSource() == null ? new FileSource() : super.getFileSource();
    }

    /**
     * @return the description of an image element to show as the poster; the document gives the
     *         poster as a file (getAlternateImageFileSource), so none
     */
    public LEImageDescription getAlternateImageDescription() {
        // This always returns null, even when a poster is given.
        return null;
    }

    /**
     * @return the poster's file, or null
     */
    public FileSource getAlternateImageFileSource() {
        return alternateImageFileSource;
    }

    public boolean isCanGoFullScreen() {
        return canGoFullScreen;
    }

    public boolean isFullScreenOnly() {
        return fullScreenOnly;
    }

    public boolean isCloseAtEnd() {
        return closeAtEnd;
    }

    public boolean isHiddenControlBar() {
        return hiddenControlBar;
    }
}
