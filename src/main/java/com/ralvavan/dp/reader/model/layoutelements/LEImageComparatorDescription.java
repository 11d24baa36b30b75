package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An image comparator: pairs of images, the before files and the after files (each separated by
 * ";", the nth of each make a pair), shown one over the other with a separator; selectors shows
 * the galleries that choose them; fullScreen opens it full screen on a double tap.
 */
public class LEImageComparatorDescription extends LayoutElementDescription {

    /**
     * Both lists are filled by readAttributes, so calling it again appends to them.
     */
    private final List<FileSource> beforeFiles = new ArrayList<FileSource>();
    private final List<FileSource> afterFiles = new ArrayList<FileSource>();
    private boolean selectors;
    private boolean fullScreen;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        // Pairs go by index: before "a;b" and after "c;d" pair a with c and b with d. Lists of
        // different lengths are not checked here.
        readFiles(a.get("before"), documentFolder, beforeFiles);
        readFiles(a.get("after"), documentFolder, afterFiles);
        selectors = Constants.parseBoolean(a.get("selectors"));
        fullScreen = Constants.parseBoolean(a.get("fullScreen"));
    }

    private static void readFiles(String files, File documentFolder, List<FileSource> into) {
        // A missing attribute leaves the list empty.
        if (files == null) return;
        // Each name is trimmed and resolved against the document folder.
        for (String file : files.split(";")) into.add(new FileSource(documentFolder, file.trim()));
    }

    public List<FileSource> getBeforeFiles() {
        return beforeFiles;
    }

    public List<FileSource> getAfterFiles() {
        return afterFiles;
    }

    public boolean hasSelectors() {
        return selectors;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}
