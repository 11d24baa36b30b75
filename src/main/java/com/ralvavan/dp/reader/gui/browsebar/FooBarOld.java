package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.FooBar;
import com.ralvavan.dp.reader.model.AVEDocument;

/**
 * Legacy foo bar view; the document and listener are not used.
 */
public class FooBarOld extends FooBar.FooView {    

    /**
     * Only the context is passed on; the document and listener arguments are ignored.
     */
    public FooBarOld(Context context, AVEDocument document, BrowseBar.BrowseBarListener listener) {
        super(context);
    }
    
}
