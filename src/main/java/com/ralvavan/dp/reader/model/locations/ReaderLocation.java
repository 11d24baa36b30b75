package com.ralvavan.dp.reader.model.locations;

import android.text.TextUtils;

import java.io.Serializable;

public class ReaderLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private int _locationType;

    public static final int LOCATION_TYPE_PAGE_POSITION = 0;
    public static final int LOCATION_TYPE_ANCHOR = 1;
    public static final int LOCATION_TYPE_SCENE = 2;
    public static final int LOCATION_TYPE_ELEMENT = 3;

    public ReaderLocation(int type) {
        this._locationType = type;
    }

    public static ReaderLocation createReaderLocation(String type) {
        // Stays -1 when the text isn't an integer, so an empty or non-numeric type ends in the
        // default case.
        int readerType = -1;
        try {
            readerType = Integer.parseInt(type);
        } catch (NumberFormatException e) {

        }
        ReaderLocation location;
        switch (readerType) {
            case LOCATION_TYPE_PAGE_POSITION:
                location = new PagePositionLocation(readerType);
                break;
            case LOCATION_TYPE_ANCHOR:
                location = new AnchorLocation(readerType);
                break;
            case LOCATION_TYPE_SCENE:
                location = new SceneLocation(readerType);
                break;
            case LOCATION_TYPE_ELEMENT:
                location = new ElementLocation(readerType);
                break;
            default:
                location = new ReaderLocation(readerType);
                break;
        }
        return location;
    }

    /**
     * Set the raw string of the location; does nothing here, subclasses override it.
     */
    public void setLocation(String param) {
    }

    /**
     * Get the raw string for the location; empty here, subclasses override it.
     * 
     * @return location
     */
    public String getLocation() {
        return "";
    }

    /**
     * Get the location type from which the ReaderLocation has been created
     */
    public int getLocationType() {
        return _locationType;
    }

    public static final String ENCODE_PREFIX      = "readerLocation://";
    public static final String ENCODE_DIV         = "/";

    public String encode() {
        return ENCODE_PREFIX + _locationType + ENCODE_DIV + getLocation();
    }

    public static ReaderLocation decode(String encodeString) {
        ReaderLocation locationReturn = null;
        if (!TextUtils.isEmpty(encodeString) && encodeString.startsWith(ENCODE_PREFIX)) {
            final int offsetPrefix = ENCODE_PREFIX.length();
            // The search starts after the prefix so that the prefix's own slashes are skipped; a
            // missing slash gives -1, so decode returns null.
            final int offsetEnd = encodeString.indexOf(ENCODE_DIV, offsetPrefix);
            if (offsetEnd > 0) {
                String type = encodeString.substring(offsetPrefix, offsetEnd);
                locationReturn = ReaderLocation.createReaderLocation(type);
                if (locationReturn != null) {
                    locationReturn.setLocation(encodeString.substring(offsetEnd + 1));
                }
            }
        }
        return locationReturn;
    }

}
