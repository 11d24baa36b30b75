package com.ralvavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

import java.util.UUID;

/**
 * Device facts: its kind, its display size and a stable id for this installation.
 */
public class DeviceUtils {

    /**
     * Kinds of device.
     */
    public enum DeviceType {
        PHONE, TABLET
    }

    private static final String PREFS_NAME = "device_utils";
    private static final String KEY_UDID = "open_udid";

    /**
     * @return PHONE when the smallest screen width is under 600dp, TABLET otherwise
     */
    public static DeviceType getDeviceType(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // The smallest width does not change with rotation, so the answer is the same in either
        // orientation.
        return configuration.smallestScreenWidthDp < 600 ? DeviceType.PHONE : DeviceType.TABLET;
    }

    /**
     * @return the full display size in pixels
     */
    public static Point getDisplaySize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        manager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * @return an id made on the first call and kept for this installation
     */
    public static synchronized String getOpenUDID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        // Synchronized, so two threads cannot make two ids. commit writes the id before it is
        // returned. Clearing the app data gives a new id.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UDID, udid).commit();
        }
        return udid;
    }
}
