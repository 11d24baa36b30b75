package com.ralvavan.dp.reader.layoutelements.pdf.actions;

/**
 * The action bar offered on a selection.
 */
public interface SelectionActionMenu
{
}
