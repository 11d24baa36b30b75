package com.ralvavan.dp.reader.model.locations;

/**
 * A location given by the id of a layout element of the document.
 */
public class ElementLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    private String _elementId = "";

    public ElementLocation(int type) {
        super(type);
    }

    @Override
    public void setLocation(String param) {
        // Null becomes the empty string, so getLocation never returns null.
        _elementId = param == null ? "" : param;
    }

    @Override
    public String getLocation() {
        return _elementId;
    }
}
