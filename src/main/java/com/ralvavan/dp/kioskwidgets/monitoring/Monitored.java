package com.ralvavan.dp.kioskwidgets.monitoring;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Base class for all objects that can be monitored
 */
public abstract class Monitored {

    /**
     * Annotation flag
     */
    protected boolean _annotated;
    /**
     * Restriction manager for this monitored object
     */
    protected ProfiledAccess _profiledAccess;
    /**
     * Monitored objects can have an associated date
     */
    protected Date _time;

    /**
     * Checks if monitored object can be / has been annotated
     * @return true if monitored object can be / has been annotated, false otherwise
     */
    public boolean isAnnotated() {
        return _annotated;
    }

    /**
     * Used to set / unset an annotation flag on this monitored object
     * @param pAnnotated any boolean
     */
    public void setAnnotated (boolean pAnnotated) {
        _annotated = pAnnotated;
    }

    /**
     * Gets the date of the current monitored object
     * @return date of the current monitored object
     */
    public Date getTime() {
        return _time;
    }

    /**
     * Set new date for the current monitored object
     * @param pTime date
     */
    public void setTime(Date pTime) {
        _time = pTime;
    }

    /**
     * Get the associated time of the current monitored object, formatted as "dd/MM/yyyy HH:mm:ss"
     * @return date of the current monitored object, formatted as "dd/MM/yyyy HH:mm:ss"
     */
    public String getTimeAsString()
    {
        // A null date gives an empty string rather than null, so callers can put the result
        // straight into an info map.
        if(_time != null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            return sdf.format(_time);
        }
        return "";
    }

    /**
     * Checks that the given key is allowed by this monitored object
     * @param pKey check validity of getting the given info
     * @return true is no restriction is associated to this monitored object or if the given key has been granted, false otherwise
     */
    protected boolean isAllowed(String pKey)
    {
        // No ProfiledAccess means no restriction at all: every key is allowed.
        return _profiledAccess == null || _profiledAccess.canAccess(pKey);
    }

    /**
     * Retrieves the value associated to the key if allowed
     * @param pKey get associated value for this key
     * @param pValue the value associated to the key
     * @param pEmptyValue the empty value to determine empty objects
     * @param <T> the type of the value
     * @return the value if allowed otherwise the empty value
     */
    protected final <T> T getProfiledValue(String pKey, T pValue, T pEmptyValue)
    {
        return isAllowed(pKey) ? pValue : pEmptyValue;
    }

    /**
     * String shortcut where a refused key yields "" instead of the stored value.
     */
    protected final String getProfiledValue(String pKey, String pValue)
    {
        return getProfiledValue(pKey, pValue, "");
    }

    /**
     * Retrieves this monitored object interesting infos
     * @return map of infos with titles and values
     */
    public abstract Map<String, String> getInfos();
}
