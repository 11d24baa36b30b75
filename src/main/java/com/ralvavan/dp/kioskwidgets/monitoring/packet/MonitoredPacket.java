/*
 * Holds one network request's details (url, method, source, target, payload, response and error
 * fields) for monitoring. Each text getter filters its field through the inherited
 * getProfiledValue, so a denied key reads as an empty string. Access is restricted only when a
 * ProfiledAccess is passed to the constructor; otherwise every field is returned as stored.
 * getInfos flattens the packet into an ordered map of titled values, including a debug entry
 * composed from the url and data getters.
 */
package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.DataRestriction;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledAccess;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Packet monitored object
 *
 */
public final class MonitoredPacket extends Monitored{

    /**
     * Key of the combined url-and-data entry that getInfos adds last.
     */
    public final static String DEBUG_INFOS_KEY = "Debug";

    /**
     * Not checked against any restriction key, so getRequestId always returns the stored number.
     */
    private int requestId;

    /**
     * Each annotation key matches the literal that the corresponding getter passes to
     * getProfiledValue; renaming one without the other makes the getter check a different key.
     */
    @DataRestriction(key="url", profile = ProfiledMonitor.MonitoringProfile.FINAL_CLIENT)
    private String url;

    @DataRestriction(key="data")
    private String data;

    @DataRestriction(key="raw_data", profile = ProfiledMonitor.MonitoringProfile.RALVAVAN)
    private String rawData;

    @DataRestriction(key="error_message")
    private String errorMessage;

    @DataRestriction(key="error_code")
    private String errorCode;

    @DataRestriction(key="response")
    private String response;

    @DataRestriction(key="source")
    private String source;

    @DataRestriction(key="method")
    private String method;

    @DataRestriction(key="target")
    private String target;

    @DataRestriction(key="code")
    private String code;

    /**
     * Leaves _profiledAccess null, so isAllowed returns true and every getter returns the raw
     * field value, including null.
     */
    public MonitoredPacket() {
    }

    /**
     * Constructor with profild access. Allows restriction of the information about the packet.
     * @param pProfiledAccess Allows restriction of the information about the packet.
     */
    public MonitoredPacket(ProfiledAccess pProfiledAccess) {
        _profiledAccess = pProfiledAccess;
    }

    public String getErrorCode() {
        return getProfiledValue("error_code", errorCode);
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getResponse() {
        return getProfiledValue("response", response);
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getCode() {
        return getProfiledValue("code", code);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return getProfiledValue("error_message", errorMessage);
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getSource() {
        return getProfiledValue("source", source);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMethod() {
        return getProfiledValue("method", method);
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTarget() {
        return getProfiledValue("target", target);
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getUrl() {
        return getProfiledValue("url", url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getData() {
        return getProfiledValue("data", data);
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRawData() {
        return getProfiledValue("raw_data", rawData);
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    @Override
    public Map<String, String> getInfos() {
        // LinkedHashMap keeps insertion order, so entries come out in exactly the sequence listed
        // here. Restricted fields appear as empty strings and allowed null fields as null values.
        final Map<String,String> infos = new LinkedHashMap<String, String>();
        infos.put("Id", "" + getRequestId());
        infos.put("Date", getTimeAsString());
        infos.put("Url", getUrl());
        infos.put("Method", getMethod());
        infos.put("Source", getSource());
        infos.put("Target", getTarget());
        infos.put("Raw data", getRawData());
        infos.put("Data", getData());
        infos.put("Request code", getCode());
        infos.put("Response", getResponse());
        infos.put("Error code", getErrorCode());
        infos.put("Error message", getErrorMessage());
        // Built from the filtered getters: with url U and data D this gives U?D&debug. If both
        // keys are denied it becomes ?&debug, and a null field prints as null.
        infos.put(DEBUG_INFOS_KEY, getUrl() + "?" + getData() + "&debug");
        return infos;
    }
}
