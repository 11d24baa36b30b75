package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.File;
import java.util.Map;

/**
 * A video element: its file (or address) and the poster shown while it does not play; autoPlay
 * starts it autoPlayDelay ms after its page shows; it may go full screen (canGoFullScreen) or play
 * only there (fullScreenOnly), close at its end, hide its controller bar; media of one channel
 * play one at a time.
 */
public class LEVideoDescription extends LayoutElementDescription {

    private FileSource fileSource;
    private FileSource alternateImageFileSource;
    private String caption;
    private int channel;
    private boolean autoPlay;
    private int autoPlayDelay;
    private boolean loop;
    private boolean canGoFullScreen;
    private boolean fullScreenOnly;
    private boolean closeAtEnd;
    private boolean hiddenControlBar;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        if (a.get("file") != null) fileSource = new FileSource(documentFolder, a.get("file"));
        if (a.get("poster") != null) alternateImageFileSource = new FileSource(documentFolder, a.get("poster"));
        caption = a.get("caption");
        channel = Constants.parseInt(a.get("channel"));
        autoPlay = Constants.parseBoolean(a.get("autoPlay"));
        autoPlayDelay = Constants.parseInt(a.get("autoPlayDelay"));
        loop = Constants.parseBoolean(a.get("loop"));
        canGoFullScreen = Constants.parseBoolean(a.get("fullScreen"));
        fullScreenOnly = Constants.parseBoolean(a.get("fullScreenOnly"));
        closeAtEnd = Constants.parseBoolean(a.get("closeAtEnd"));
        hiddenControlBar = Constants.parseBoolean(a.get("hiddenControlBar"));
    }

    /**
     * @return the video's file; its path is null when the document gives none
     */
    public FileSource getFileSource() {
        return fileSource == null ? new FileSource() : fileSource;
    }

    /**
     * @return the description of an image element to show as the poster; the document gives the
     *         poster as a file (getAlternateImageFileSource), so none
     */
    public LEImageDescription getAlternateImageDescription() {
        return null;
    }

    /**
     * @return the poster's file, or null
     */
    public FileSource getAlternateImageFileSource() {
        return alternateImageFileSource;
    }

    public String getCaption() {
        return caption;
    }

    public int getChannel() {
        return channel;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * @return the delay (ms) between the page showing and an automatic start
     */
    public int getAutoPlayDelay() {
        return autoPlayDelay;
    }

    public boolean isLoop() {
        return loop;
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
