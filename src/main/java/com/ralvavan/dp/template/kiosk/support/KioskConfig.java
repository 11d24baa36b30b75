/*
 * Reads the kiosk's navigation entries, display flags, shortcut titles, date format and tint
 * colour from the app's resources on every call, caching nothing. Each method is static and
 * independent of the others; the only shared input is the Context whose resources are read, so
 * values follow that Context's configuration.
 */
package com.ralvavan.dp.template.kiosk.support;

import android.content.Context;
import android.content.res.Resources;

import com.ralvavan.dp.template.kiosk.navigationdrawer.NavigationItem;
import com.moosepeterson.wrpdbtj.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * The kiosk's settings, read from the afdptek_public_* resources.
 */
public class KioskConfig {

    /**
     * @return the navigation entries, from the parallel arrays of ids, titles and types
     */
    public static NavigationItem[] getNavigationItems(Context context) {
        Resources resources = context.getResources();
        int[] ids = resources.getIntArray(R.array.afdptek_public_navigation_ids);
        String[] titles = resources.getStringArray(R.array.afdptek_public_navigation_titles);
        String[] sections = resources.getStringArray(R.array.afdptek_public_navigation_sections);
        // The array is sized by the ids, so the titles and sections arrays need at least as many
        // entries or the loop throws ArrayIndexOutOfBoundsException; extra titles or sections are
        // ignored, and an empty ids array gives an empty result.
        NavigationItem[] items = new NavigationItem[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The section string becomes the item's type, which NavigationItem.getSection matches
            // against SectionType names, so a type such as "REDEEM" gives a null section.
            items[i] = new NavigationItem(ids[i], titles[i], sections[i]);
        }
        return items;
    }

    public static boolean isShortcutVisible(Context context) {
        return context.getResources().getBoolean(R.bool.afdptek_public_shortcut_visible);
    }

    public static boolean isShortcutAllowed(Context context) {
        return context.getResources().getBoolean(R.bool.afdptek_public_shortcut_allowed);
    }

    /**
     * @return the title of the navigation entry the shortcut opens from the store
     */
    public static String getStoreShortcutKey(Context context) {
        return context.getString(R.string.afdptek_public_store_shortcut_key);
    }

    /**
     * @return the title of the navigation entry the shortcut opens from the library
     */
    public static String getLibraryShortcutKey(Context context) {
        return context.getString(R.string.afdptek_public_library_shortcut_key);
    }

    public static DateFormat getDateFormat(Context context) {
        // A new SimpleDateFormat is built on each call, using the default locale, so callers never
        // share one formatter; a malformed pattern in the resource makes the constructor throw
        // IllegalArgumentException.
        return new SimpleDateFormat(context.getString(R.string.afdptek_public_date_format));
    }

    public static boolean shouldShowDateAsTitle(Context context) {
        return context.getResources().getBoolean(R.bool.afdptek_public_date_as_title);
    }

    public static boolean shouldShowSubtitle(Context context) {
        return context.getResources().getBoolean(R.bool.afdptek_public_subtitle_enabled);
    }

    public static boolean isSubtitleEnabled(Context context) {
        // Same value as shouldShowSubtitle, read from the same resource.
        return shouldShowSubtitle(context);
    }

    public static boolean isVerticalCover(Context context) {
        return context.getResources().getBoolean(R.bool.afdptek_public_vertical_cover);
    }

    public static boolean isVerticalCoverEnabled(Context context) {
        // Same value as isVerticalCover, read from the same resource.
        return isVerticalCover(context);
    }

    public static int getTintColor(Context context) {
        return context.getResources().getColor(R.color.afdptek_public_tint_color);
    }
}
