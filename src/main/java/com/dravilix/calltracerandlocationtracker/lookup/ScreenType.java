/*
 * The features that a notification can open.
 */
package com.dravilix.calltracerandlocationtracker.lookup;

/**
 * Features a notification can open; their names travel as the "screen_type" extra to TracerHomeScreen.
 */
public enum ScreenType {
    /**
     * Compared by toString, so renaming a constant breaks matching against extras that are already
     * scheduled.
     */
    NUMBER_SEARCH,
    PERSONAL_LOCATION_TRACKER
}
