/*
 * Describes one selection box on a PDF page: integer position and size, rotation, page number, a
 * reference id (which getPdfPath also returns), a user id and a per-axis scale that starts at 1.
 * Two instances are equal when the other's refId is set and both share refId, page, size, position
 * and rotation; scale, user id and the selected flag play no part. toRect turns the box into
 * corner coordinates, copy duplicates it, and getKey groups selections by reference and page.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.RectF;

public class SelectionInfo {

    private int width;
    private int height;
    private int rotation;
    private int left;
    private int top;
    private boolean selected;
    private int pageNumber;
    private String refId;
    private float scaleX;
    private float scaleY;
    private String userId;

    public SelectionInfo(int width, int height, int left, int top, int rotation, int pageNumber, boolean selected) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.left = left;
        this.top = top;
        this.selected = selected;
        this.pageNumber = pageNumber;
        // Scale starts at 1, so a handle sized from getScaleX keeps its base size until a scale is
        // set.
        scaleX = 1;
        scaleY = 1;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getPageNumber() {
        return pageNumber;
    }


    public String getRefId() {
        return refId;
    }

    /**
     * @return the absolute path of the PDF file, the reference id
     */
    public String getPdfPath() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof SelectionInfo) {
            SelectionInfo info = (SelectionInfo) o;
            // The other's refId must be non-null, so an instance whose refId is null compares
            // unequal to every object, itself included.
            result = info.getRefId() != null && info.getRefId().equals(refId) &&
                    info.getPageNumber() == pageNumber &&
                    info.getWidth() == width &&
                    info.getHeight() == height &&
                    info.getTop() == top &&
                    info.getLeft() == left &&
                    info.getRotation() == rotation;
        }
        return result;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public RectF toRect() {
        // Width and height are added to the top-left corner, e.g. left 10, top 20, width 100,
        // height 50 gives the rectangle (10, 20, 110, 70).
        return new RectF(left, top, left + width, top + height);
    }

    public SelectionInfo copy() {
        // The selected flag goes through the constructor; the fields the constructor does not take
        // are set afterwards.
        SelectionInfo info = new SelectionInfo(width, height, left, top, rotation, pageNumber, selected);
        info.setUserId(userId);
        info.setRefId(refId);
        info.setScaleX(scaleX);
        info.setScaleY(scaleY);
        return info;
    }

    public String getKey() {
        // Joins reference and page with a colon, e.g. refId "doc" on page 3 gives "doc:3".
        return getRefId() + ":" + getPageNumber();
    }
}
