package com.ralvavan.dp.reader.model.locations;

/**
 * A location given by the index of a page in the document (its payload is the page index).
 */
public class PagePositionLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    private String _position = "";

    public PagePositionLocation(int type) {
        super(type);
    }

    @Override
    public void setLocation(String param) {
        // Null becomes the empty string, which getPageIndex turns into -1.
        _position = param == null ? "" : param;
    }

    @Override
    public String getLocation() {
        return _position;
    }

    /**
     * @return the page index, or -1 when the payload is not a number
     */
    public int getPageIndex() {
        try {
            // Example: "12" gives 12, while "" or "3a" gives -1.
            return Integer.parseInt(_position);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
