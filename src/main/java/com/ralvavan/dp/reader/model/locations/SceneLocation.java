package com.ralvavan.dp.reader.model.locations;

/**
 * A location given by the id of a scene (reading zone) of the document.
 */
public class SceneLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    private String _sceneId = "";

    public SceneLocation(int type) {
        super(type);
    }

    @Override
    public void setLocation(String param) {
        // Null becomes the empty string, so getLocation never returns null.
        _sceneId = param == null ? "" : param;
    }

    @Override
    public String getLocation() {
        return _sceneId;
    }
}
