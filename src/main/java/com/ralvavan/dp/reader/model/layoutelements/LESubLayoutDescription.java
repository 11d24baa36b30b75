package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;

import java.io.File;
import java.util.Map;

/**
 * A sub-layout: a page of its own inside the element, whose elements are the element's child
 * elements, framed relative to it. Its children take gestures when scrollDirection is not 0.
 */
public class LESubLayoutDescription extends LayoutElementDescription {

    private int scrollDirection;
    private boolean scaleGestureEnable;
    private Page subPage;

    @Override
    public void readAttributes(Map<String, String> a, File documentFolder) {
        super.readAttributes(a, documentFolder);
        scrollDirection = Constants.parseInt(a.get("scrollDirection"));
        scaleGestureEnable = Constants.parseBoolean(a.get("scaleGesture"));
    }

    @Override
    public void setParentPage(Page page) {
        super.setParentPage(page);
        // The sub-page size is the relative frame times the parent page size. For example, 0.5 ×
        // 1024 wide and 0.25 × 768 high gives 512 × 192.
        Constants.Size size = new Constants.Size(getRelativeFrame().size.width * page.getSize().width,
                getRelativeFrame().size.height * page.getSize().height);
        // The sub-page reuses the parent page's indexes and reader settings. It stays null until
        // the parent page is set.
        subPage = new Page(page.getIndex(), page.getArticleIndex(), page.getIndexInArticle(), size, page.getReaderSettings(), "");
    }

    public Page getSubPage() {
        return subPage;
    }

    public int getScrollDirection() {
        return scrollDirection;
    }

    public boolean isScaleGestureEnable() {
        return scaleGestureEnable;
    }
}
