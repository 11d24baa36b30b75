package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An animated image: its frames, all the files of a folder in name order (folder) or the files
 * listed (files, separated by ";"), played at frameRate frames a second, scrubbed by scrolling
 * along direction (0 horizontal, 1 vertical, -7 none) a frame per scrollStep pixels.
 */
public class LEAnimatedImageDescription extends LayoutElementDescription {

    private FileSource fileSource;
    private final List<FileSource> fileSources = new ArrayList<FileSource>();
    private int scrollStepSize = 20;
    private int direction;
    private int indicatorStyle;
    private int animationFrameRate = 12;
    private boolean loop;
    private boolean autoPlay;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        // Folder and files are read independently, so both can be set.
        if (a.get("folder") != null) fileSource = new FileSource(documentFolder, a.get("folder"));
        if (a.get("files") != null) {
            // Entries are trimmed, so "a.png; b.png" gives a.png and b.png. A trailing ";" adds
            // nothing, but ";;" in the middle adds an entry with an empty name.
            for (String file : a.get("files").split(";")) fileSources.add(new FileSource(documentFolder, file.trim()));
        }
        // Keeps 20 pixels a frame when absent; with 20, scrolling 100 pixels moves 5 frames.
        if (a.containsKey("scrollStep")) scrollStepSize = Constants.parseInt(a.get("scrollStep"));
        // Always overwritten: 0 horizontal, 1 vertical, -7 no scrubbing.
        direction = Constants.parseInt(a.get("direction"));
        indicatorStyle = Constants.parseInt(a.get("indicator"));
        // Keeps 12 frames a second when absent; at 12, a frame lasts about 83 ms.
        if (a.containsKey("frameRate")) animationFrameRate = Constants.parseInt(a.get("frameRate"));
        loop = Constants.parseBoolean(a.get("loop"));
        autoPlay = Constants.parseBoolean(a.get("autoPlay"));
    }

    /**
     * @return the folder of the frames, or null when they are listed
     */
    public FileSource getFileSource() {
        return fileSource;
    }

    public List<FileSource> getFileSources() {
        return fileSources;
    }

    public ArrayList<String> getFilePaths() {
        // Absolute paths of the listed frames, in list order; empty when the frames come from a
        // folder.
        ArrayList<String> paths = new ArrayList<String>();
        for (FileSource source : fileSources) paths.add(source.getAbsoluteFilePath());
        return paths;
    }

    public int getScrollStepSize() {
        return scrollStepSize;
    }

    public int getDirection() {
        return direction;
    }

    public int getIndicatorStyle() {
        return indicatorStyle;
    }

    public int getAnimationFrameRate() {
        return animationFrameRate;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }
}
