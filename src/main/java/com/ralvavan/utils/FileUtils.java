package com.ralvavan.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * @param fileFilter the files to keep (null: all)
     * @param dirFilter  the folders to go into when recursive (null: all)
     * @return the files of the folder, and of its sub-folders when recursive
     */
    public static List<File> listFiles(File folder, FileFilter fileFilter, FileFilter dirFilter, boolean recursive) {
        List<File> result = new ArrayList<File>();
        File[] children = folder.listFiles();
        // listFiles gives null for a non-folder or an unreadable one; that yields an empty list.
        if (children == null) return result;
        for (File child : children) {
            if (child.isDirectory()) {
                // Folders never appear in the result. dirFilter decides only which folders to
                // enter, and fileFilter also applies inside them.
                if (recursive && (dirFilter == null || dirFilter.accept(child))) result.addAll(listFiles(child, fileFilter, dirFilter, true));
            } else if (fileFilter == null || fileFilter.accept(child)) {
                result.add(child);
            }
        }
        return result;
    }

    /**
     * @return the file's extension with its dot (".xml"), or "" when it has none
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Uses the last dot: "a.tar.gz" gives ".gz", ".hidden" gives ".hidden", and "name." gives
        // ".".
        return dot < 0 ? "" : name.substring(dot);
    }
}
