/*
 * Scales a layout element's relative frame, stored as fractions of its original page size, to page
 * coordinates at a zoom factor. A missing frame or page size returns the freshly constructed Rect
 * unchanged.
 */
package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Converts the relative frame of a layout element into page coordinates at the given zoom.
 */
public class LayoutElementFrames {

    public static Constants.Rect toPageFrame(LayoutElementDescription layoutElementDescription, double zoom) {
        Constants.Rect pageFrame = new Constants.Rect();

        Constants.Rect normalizedFrame = layoutElementDescription.getRelativeFrame();
        Constants.Size pageSize = layoutElementDescription.getOriginalPageSize();

        if (normalizedFrame == null || pageSize == null) {
            return pageFrame;
        }

        // Each axis multiplies its fraction by the matching page dimension and the zoom. For
        // example, x = 0.25 on a page 800 wide at zoom 2 gives 400.
        pageFrame.origin.x = normalizedFrame.origin.x * pageSize.width * zoom;
        pageFrame.origin.y = normalizedFrame.origin.y * pageSize.height * zoom;
        pageFrame.size.width = normalizedFrame.size.width * pageSize.width * zoom;
        pageFrame.size.height = normalizedFrame.size.height * pageSize.height * zoom;

        return pageFrame;
    }

}
