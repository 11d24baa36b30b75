package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.SourceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One downloadable package of an issue, as the kiosk server lists it.
 */
public class Source implements Serializable {

    protected String _id;
    protected int _version;
    protected String _url;
    protected SourceInfo.SourceType _type;
    protected SourceInfo.SourceKind _kind;
    protected SourceParts _parts;
    protected String _hash;
    protected String _firstPartHash;

    /**
     * Leaves every field unset.
     */
    public Source() {
    }

    public Source(Source other) {
        _id = other._id;
        _version = other._version;
        _url = other._url;
        _type = other._type;
        _kind = other._kind;
        // The parts object is shared, not copied.
        _parts = other._parts;
        _hash = other._hash;
        _firstPartHash = other._firstPartHash;
    }

    /**
     * Reads a source of the catalogue; its addresses are resolved against the server address.
     */
    public Source(JSONObject json, URL base) throws JSONException, MalformedURLException {
        _id = json.getString("id");
        // A missing version counts as 1. getBestSource picks the highest version of each type.
        _version = json.optInt("version", 1);
        // The names must match the SourceInfo constants exactly. An unknown name makes valueOf
        // throw IllegalArgumentException, which is not a JSONException.
        _type = SourceInfo.SourceType.valueOf(json.optString("type", "CONTENT"));
        _kind = SourceInfo.SourceKind.valueOf(json.optString("kind", "SINGLE"));
        // A missing key gives null, not an empty string. The download only stores a hash that is
        // not null.
        _hash = json.optString("hash", null);
        _firstPartHash = json.optString("firstPartHash", null);
        JSONArray parts = json.optJSONArray("parts");
        // A non-empty "parts" array takes precedence over "url". With no parts, or an empty array,
        // "url" is required.
        if (parts != null && parts.length() > 0) {
            List<String> urls = new ArrayList<String>();
            for (int i = 0; i < parts.length(); i++) urls.add(new URL(base, parts.getString(i)).toString());
            _parts = new SourceParts(urls);
            // For a multi-part source, the source's address is the address of its first part.
            _url = urls.get(0);
        } else {
            // The address is resolved against the server address, like each part's.
            _url = new URL(base, json.getString("url")).toString();
        }
    }

    public String getId() {
        return _id;
    }

    public int getVersion() {
        return _version;
    }

    public String getUrl() {
        return _url;
    }

    public SourceInfo.SourceType getType() {
        return _type;
    }

    public SourceInfo.SourceKind getKind() {
        return _kind;
    }

    public SourceParts getParts() {
        return _parts;
    }

    /**
     * @return the package hash the server gives for the reader's integrity check, or null
     */
    public String getHash() {
        return _hash;
    }

    /**
     * @return the hash of a multi-part source's first part alone, or null
     */
    public String getFirstPartHash() {
        return _firstPartHash;
    }
}
