/*
 * Runtime permission checks, plus a shortcut that opens the location history list.
 */
package com.dravilix.calltracerandlocationtracker.lookup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.dravilix.calltracerandlocationtracker.LocationTrackListScreen;

/**
 * Stateless; every member is static.
 */
public class PermissionUtil {

    /**
     * True only when the permission is granted right now. The result is not cached, so a revoked
     * permission shows up on the next call.
     */
    private static boolean has(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return has(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasLocationPermission(Context context) {
        return has(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasContactsPermission(Context context) {
        return has(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasActivityRecognitionPermission(Context context) {
        return has(context, Manifest.permission.ACTIVITY_RECOGNITION);
    }

    /** Opens the location history list. */
    public static void openLocationTrackList(Activity activity) {
        // The permission is not checked here; TracerHomeScreen checks hasLocationPermissions
        // before calling this.
        activity.startActivity(new Intent(activity, LocationTrackListScreen.class));
    }
}
