/*
 * Location helpers: one checks whether any location provider is on, the other shows a dialog that
 * sends the user to the system location settings.
 */
package com.dravilix.calltracerandlocationtracker.gpstracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.dravilix.calltracerandlocationtracker.R;

/**
 * Stateless; every member is static.
 */
public class GpsUtils {

    /** True when the GPS or the network provider is on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts, so a device with GPS off but network location on is treated as
        // enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Asks to open the system location settings; yes opens them. */
    public static void showGpsSettingsDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.enable_gps_setting)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        // Nothing here waits for the user to come back; isLocationEnabled has to
                        // be called again to see the change.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int id) {
                        d.cancel();
                    }
                })
                .show();
    }
}
