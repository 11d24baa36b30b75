package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;

/**
 * The tile view of a PDF page element (LEPDF).
 */
public class PDFTileView extends TileView {

    public PDFTileView(Context context) {
        // Adds nothing to TileView; the tiles, scale and data source all come from it.
        super(context);
    }
}
