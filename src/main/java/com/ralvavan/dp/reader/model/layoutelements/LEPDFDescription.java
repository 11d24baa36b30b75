/*
 * Holds a PDF page element read from its tag's attribute map. readAttributes lets the base class
 * read the shared attributes first, then resolves the file against the document folder and takes
 * the page index.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.File;
import java.util.Map;

/**
 * A PDF page element: the PDF file and the index of the page it shows (from 0).
 */
public class LEPDFDescription extends LayoutElementDescription {

    private FileSource fileSource = new FileSource();
    private int pageIndex;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        // Without a file attribute, the FileSource made with the field is kept, so getFileSource
        // never returns null.
        if (a.get("file") != null) fileSource = new FileSource(documentFolder, a.get("file"));
        pageIndex = Constants.parseInt(a.get("pageIndex"));
    }

    public FileSource getFileSource() {
        return fileSource;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
