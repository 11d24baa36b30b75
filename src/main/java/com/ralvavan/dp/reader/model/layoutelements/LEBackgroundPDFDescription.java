package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;
import com.ralvavan.dp.reader.model.Status;

import java.io.File;
import java.util.Map;

/**
 * A PDF page used as the page background: besides the page, an image shown at once
 * (backgroundImage) and a preview image of the page (pdfPreview, previewWidth by previewHeight
 * pixels) shown while the page's tiles render.
 */
public class LEBackgroundPDFDescription extends LEPDFDescription {

    /**
     * This element's own status, returned by getStatus in place of the base class's.
     */
    private final LEBackgroundPDFStatus status = new LEBackgroundPDFStatus();
    private String backgroundImagePath;
    private String pdfPreviewPath;
    private int previewWidth;
    private int previewHeight;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        // The base PDF attributes are read first; the extra images are resolved against the same
        // document folder.
        super.readAttributes(a, documentFolder);
        if (a.get("backgroundImage") != null) backgroundImagePath = new File(documentFolder, a.get("backgroundImage")).getAbsolutePath();
        if (a.get("pdfPreview") != null) pdfPreviewPath = new File(documentFolder, a.get("pdfPreview")).getAbsolutePath();
        previewWidth = Constants.parseInt(a.get("previewWidth"));
        previewHeight = Constants.parseInt(a.get("previewHeight"));
        // Must follow the path assignment. When the preview file already exists it is marked
        // loaded at once, so it can show before the tiles render. A missing file leaves the
        // preview state as the status starts it.
        if (pdfPreviewPath != null && new File(pdfPreviewPath).isFile()) status.setPreviewState(Status.LoadState.Loaded);
    }

    @Override
    public LEBackgroundPDFStatus getStatus() {
        return status;
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public String getPDFPreviewPath() {
        return pdfPreviewPath;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }
}
