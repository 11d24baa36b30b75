package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;

/**
 * The row of a synopsis whose text follows the page's zoom; SynopsisItem already sizes its text
 * by the scale of its cell, so it adds nothing to it.
 */
public class ScaledSynopsisItem extends SynopsisItem
{

    public ScaledSynopsisItem(Context context)
    {
        // SynopsisItem already sizes the text by its cell's scale, so this only passes the context
        // on.
        super(context);
    }
}
