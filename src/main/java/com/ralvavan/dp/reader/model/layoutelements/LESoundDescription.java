package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.File;
import java.util.Map;

/**
 * A sound element: its file (or address), played under a controller bar showing its caption;
 * autoPlay starts it autoPlayDelay ms after its page shows; media of one channel play one at a
 * time.
 */
public class LESoundDescription extends LayoutElementDescription {

    /**
     * fileSource stays null when the file attribute is absent; LEVideoDescription replaces that
     * null with an empty FileSource.
     */
    private FileSource fileSource;
    private String caption;
    private int channel;
    private boolean autoPlay;
    private int autoPlayDelay;
    private boolean loop;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        // Unlike the web and PDF elements, no empty FileSource is created here.
        if (a.get("file") != null) fileSource = new FileSource(documentFolder, a.get("file"));
        caption = a.get("caption");
        channel = Constants.parseInt(a.get("channel"));
        autoPlay = Constants.parseBoolean(a.get("autoPlay"));
        // autoPlayDelay is in milliseconds and only matters when autoPlay is set.
        autoPlayDelay = Constants.parseInt(a.get("autoPlayDelay"));
        loop = Constants.parseBoolean(a.get("loop"));
    }

    /**
     * @return the sound's file, or null when the document gives none
     */
    public FileSource getFileSource() {
        return fileSource;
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
}
