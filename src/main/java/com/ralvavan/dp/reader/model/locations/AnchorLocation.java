package com.ralvavan.dp.reader.model.locations;

/**
 * A location given by the name of an anchor of the document.
 */
public class AnchorLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    private String _anchor = "";

    public AnchorLocation(int type) {
        super(type);
    }

    @Override
    public void setLocation(String param) {
        // Null becomes the empty string, so getLocation never returns null.
        _anchor = param == null ? "" : param;
    }

    @Override
    public String getLocation() {
        return _anchor;
    }
}
