package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * Values kept for layout elements and their groups across pages and restarts, such as "hidden".
 */
public class HiddenStateStore {

    private static HiddenStateStore instance;

    private final SharedPreferences preferences;

    private HiddenStateStore(Context context) {
        // The application context is kept, so the store holds no activity. Every instance shares
        // the one preferences file.
        preferences = context.getApplicationContext().getSharedPreferences("layout_element_states", Context.MODE_PRIVATE);
    }

    public static synchronized HiddenStateStore getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later contexts are ignored.
            instance = new HiddenStateStore(context);
        }
        return instance;
    }

    private static String key(String id, String key) {
        // Id and key are joined by "/", so ("a/b", "c") and ("a", "b/c") both give the entry
        // "a/b/c".
        return id + "/" + key;
    }

    /**
     * Keeps a value (Boolean or String) for the element or group id.
     */
    public void putValue(String id, String key, Object value) {
        // Every value is stored as text; a null value is stored as "null". apply() writes to disk
        // in the background.
        preferences.edit().putString(key(id, key), String.valueOf(value)).apply();
    }

    public String getValue(String id, String key, String def) {
        return preferences.getString(key(id, key), def);
    }

    public boolean getBoolean(String id, String key, boolean def) {
        String value = getValue(id, key, null);
        // Only "true", in any case, reads as true; any other stored text reads as false.
        return value == null ? def : Boolean.parseBoolean(value);
    }

    /**
     * @return the value kept for the first of the groups that has one, else def
     */
    public boolean getBooleanForGroups(List<String> groupIds, String key, boolean def) {
        if (groupIds != null) {
            for (String groupId : groupIds) {
                String value = getValue(groupId, key, null);
                // The first group with a stored value decides, even when that value is false, so
                // the order of groupIds matters.
                if (value != null) return Boolean.parseBoolean(value);
            }
        }
        return def;
    }
}
