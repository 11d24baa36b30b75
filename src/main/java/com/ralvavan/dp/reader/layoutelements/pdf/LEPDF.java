/*
 * Shows a PDF layout element through a PDFTileView. Setting the description hands it to the tile
 * view as the data source before the layout is applied. The content size is read from the tile
 * view, and each scale change forwards both the combined scale and the bare factor to it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.util.concurrent.atomic.AtomicBoolean;

public class LEPDF extends AbsLEPDF<LEPDFDescription> {

    protected boolean contentLoaded = false;
    private final AtomicBoolean loadingInProgress = new AtomicBoolean(false);

    public LEPDF(Context context) {
        super(context, new PDFTileView(context));
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElement) {
        super.setLayoutElementDescription(layoutElement);
        tileView.setDataSource((LEPDFDescription) layoutElement);
        applyLayout();
    }

    @Override
    public void load() {
        super.load();
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
    }

    @Override
    public void unload() {
        super.unload();
    }

    @Override
    protected long getContentSize() {
        return tileView.getContentSize();
    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);
        // The tile view gets the absolute scale and the factor separately, for example a factor of
        // 2.0 with base 0.5 gives 1.0 and 2.0.
        tileView.setCurrentScale((float) (scaleFactor * baseScale), (float) scaleFactor);
    }

}
