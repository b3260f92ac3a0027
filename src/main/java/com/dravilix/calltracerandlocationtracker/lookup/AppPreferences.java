/*
 * Boolean and string settings that every screen reads and writes through static methods. All of
 * them use one private preferences file named by the app_name string.
 */
package com.dravilix.calltracerandlocationtracker.lookup;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.calltracerandlocationtracker.R;

/**
 * The app's settings, kept in the same preferences file as TrackerPreferences (named by app_name).
 */
public class AppPreferences {

    private static SharedPreferences prefs(Context context) {
        // A change to the app_name string points to a new, empty file, so every setting falls back
        // to its default.
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        // commit writes synchronously before returning, so a read right after sees the new value.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /** Whether the location tracker (history list and map) is on; off until the user turns it on. */
    public static boolean isMapShown(Context context) {
        // Defaults to false when never set.
        return prefs(context).getBoolean("show_map", false);
    }

    public static void setShowMap(Context context, boolean show) {
        put(context, "show_map", show);
    }

    public static boolean isNotificationEnabled(Context context) {
        // Defaults to true when never set, so notifications are on from install.
        return prefs(context).getBoolean("notification_enabled", true);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        put(context, "notification_enabled", enabled);
    }

    public static void setCallerIdEnabled(Context context, boolean enabled) {
        put(context, "caller_id_enabled", enabled);
    }

    public static void setNotificationKnownEnabled(Context context, boolean enabled) {
        put(context, "notification_known_enabled", enabled);
    }

    public static void setRoboEnabled(Context context, boolean enabled) {
        put(context, "robo_enabled", enabled);
    }

    public static void setBusinessSpamEnabled(Context context, boolean enabled) {
        put(context, "business_spam_enabled", enabled);
    }

    public static void setSpamAreaEnabled(Context context, boolean enabled) {
        put(context, "spam_area_enabled", enabled);
    }

    /**
     * Feature the last daily notification showed. It starts at NUMBER_SEARCH, the feature of the
     * second-hour notification, so the first daily one shows the travel notification.
     */
    public static String getLastFeature(Context context) {
        return prefs(context).getString("last_feature", ScreenType.NUMBER_SEARCH.toString());
    }

    public static void setLastFeature(Context context, String feature) {
        // Written synchronously, the same way as the booleans.
        prefs(context).edit().putString("last_feature", feature).commit();
    }
}
