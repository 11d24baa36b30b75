package com.ralvavan.dp.reader.engine.navigation;

/**
 * The <code>PageChangeListener</code> notifies when the current page is changed.
 *
 */
public interface PageChangeListener {

    /**
     * Used to notify when the current page is changed.
     * 
     * @param pager
     *            the container whose page changed
     * @param position
     *            the index of new page
     */
    public void onPageChanged(LayoutContainer pager, int position);

}
