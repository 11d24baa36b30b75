/*
 * Grid cell for tablets that enlarges the title to 16 sp once the base constructor has built
 * titleView; bindPage leaves that size unchanged.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;

/**
 * Special grid item for tablets.
 */
public class MatricePageGridItemForTablet extends MatricePageGridItem {

    public MatricePageGridItemForTablet(Context context) {
        super(context);
    	setupTitleTextSize();
	}
    
    private void setupTitleTextSize() {
  		titleView.setTextSize(16.0f);
    }
}
