/*
 * Mutable static settings shared across the app: day ranges for date queries, accuracy mode,
 * status strings and limits. None are final, and dayOffset and currentMode start at 0.
 */
package com.dravilix.calltracerandlocationtracker.location;

public final class AppConstants {

    public static int defaultRangeDays = 1;
    public static int weekRangeDays = 7;
    public static int monthRangeDays = 30;

    public static String logTag = "PersonalLocationTracker";
    public static int accuracyMode = 1;
    public static int dayOffset;
    public static int currentMode;

    public static String statusNotRegistered = "notregistered";
    public static String statusRegistered = "registered";
    public static String userActivityType = "user_activity";

    public static int recordLimit = 25;
    public static int maxLocations = 500;

}
