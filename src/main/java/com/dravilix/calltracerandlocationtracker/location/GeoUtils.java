/*
 * Static helpers for great-circle distance, local date and time formatting, and checking whether a
 * service is running.
 */
package com.dravilix.calltracerandlocationtracker.location;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GeoUtils {

    /* Returns the distance in meters from one coordinate to another */
    public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double earthRadiusKm = 6371;
        double dLat = toRadians(lat2 - lat1);
        double dLon = toRadians(lng2 - lng1);

        lat1 = toRadians(lat1);
        lat2 = toRadians(lat2);

        // Haversine formula: a is the squared half-chord and c is the angular distance in radians.
        // Points one degree of latitude apart give 6371 × π/180 ≈ 111.195 km, about 111,195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return earthRadiusKm * c * 1000;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long dateTime) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Output
        // uses the default time zone and locale.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);

        return dateFormat.format(calendar.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long timeInMilli) {
        // hh is the 12-hour clock and aa is the AM/PM marker, so 13:05:09 prints as 01:05:09 PM in
        // an English locale.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm:ss aa");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMilli);

        return dateFormat.format(calendar.getTime());
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            // Matches by fully qualified class name against every running service reported.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static double toRadians(double degrees) {
        return degrees * (Math.PI / 180);
    }

}
