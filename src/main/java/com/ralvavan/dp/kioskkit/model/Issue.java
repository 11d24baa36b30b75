/*
 * Holds one catalogue issue read from the kiosk server's JSON: its store sku, price, cover
 * address, acquired flag and downloadable sources. The JSON constructor resolves relative
 * addresses against the server address and fills in defaults for absent fields. The copy
 * constructor lets another issue type start from a parsed issue. The class is Serializable so
 * issue lists can be written to disk, which needs every field value, sources included, to be
 * serializable too.
 */
package com.ralvavan.dp.kioskkit.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An issue of the kiosk catalogue.
 */
public class Issue implements Serializable {

    protected String _id;
    protected String _name;
    protected Date _publicationDate;
    /**
     * Starts empty, so an issue without a metadata object still returns a map rather than null.
     */
    protected HashMap<String, String> _metaDatas = new HashMap<String, String>();
    protected String _sku;
    protected String _price;
    protected String _coverUrl;
    protected boolean _acquired;
    /**
     * Starts empty, and stays empty when the JSON has no sources array.
     */
    protected List<Source> _sources = new ArrayList<Source>();

    public Issue(Issue other) {
        _id = other._id;
        _name = other._name;
        _publicationDate = other._publicationDate;
        // The metadata map is shared with the other issue, so a change through either one is seen
        // by both; the sources get a new list holding the same Source objects.
        _metaDatas = other._metaDatas;
        _sku = other._sku;
        _price = other._price;
        _coverUrl = other._coverUrl;
        _acquired = other._acquired;
        _sources = new ArrayList<Source>(other._sources);
    }

    /**
     * Reads an issue of the catalogue; its addresses are resolved against the server address.
     */
    public Issue(JSONObject json, URL base) throws JSONException, MalformedURLException {
        _id = json.getString("id");
        // An issue without a name shows its id instead.
        _name = json.optString("name", _id);
        try {
            // The date must be in year-month-day form; Locale.US keeps the parsing independent of
            // the device language.
            _publicationDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(json.getString("date"));
        } catch (ParseException e) {
            // A bad date is reported as a JSON error naming the issue, so callers handle one
            // exception type for any malformed issue.
            throw new JSONException("bad date of issue " + _id);
        }
        JSONObject metadata = json.optJSONObject("metadata");
        if (metadata != null) {
            for (Iterator<String> keys = metadata.keys(); keys.hasNext(); ) {
                String key = keys.next();
                _metaDatas.put(key, metadata.getString(key));
            }
        }
        // An absent sku gives the empty string, which getSku's contract treats as a free issue.
        _sku = json.optString("sku", "");
        _price = json.optString("price", "");
        // A relative cover address is resolved against the server address and an absolute one is
        // kept as it is; with no cover key the address is null.
        _coverUrl = json.has("cover") ? new URL(base, json.getString("cover")).toString() : null;
        _acquired = json.optBoolean("acquired", false);
        JSONArray sources = json.optJSONArray("sources");
        // The null check in the loop condition makes an absent sources array give an empty list.
        for (int i = 0; sources != null && i < sources.length(); i++) {
            _sources.add(new Source(sources.getJSONObject(i), base));
        }
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public Date getPublicationDate() {
        return _publicationDate;
    }

    public Map<String, String> getMetaDatas() {
        return _metaDatas;
    }

    /**
     * @return the in-app store product of the issue; empty for a free issue
     */
    public String getSku() {
        return _sku;
    }

    public String getPrice() {
        return _price;
    }

    public String getCoverUrl() {
        return _coverUrl;
    }

    /**
     * @return true when the issue was bought, obtained free or granted by a voucher
     */
    public boolean isAcquired() {
        return _acquired;
    }

    public List<Source> getSources() {
        return _sources;
    }
}
