/*
 * Handles a scheduled alarm whose boolean extras choose the work. The flags are checked
 * independently, so one intent may trigger several of them. The first-hour flag shows the travel
 * notification and the second-hour flag the number-search notification. The daily flag reschedules
 * itself and alternates between the two features using the last-feature preference.
 */
package com.dravilix.calltracerandlocationtracker.broadcastreceiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.dravilix.calltracerandlocationtracker.lookup.AlarmScheduler;
import com.dravilix.calltracerandlocationtracker.lookup.AppPreferences;
import com.dravilix.calltracerandlocationtracker.lookup.ScreenType;
import com.dravilix.calltracerandlocationtracker.notification.NotificationHelper;

public class TracerNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        Log.e("RKT", "TracerNotificationReceiver onReceive");
        boolean isFirstHour = intent.getBooleanExtra("isFirstHour", false);
        boolean isSecondHour = intent.getBooleanExtra("isSecondHour", false);
        boolean isDailyNotif = intent.getBooleanExtra("isDailyNotif", false);
        Log.e("RKT", "isFirstHour :" + isFirstHour);
        Log.e("RKT", "isSecondHour :" + isSecondHour);
        Log.e("RKT", "isDailyNotif :" + isDailyNotif);
        if (isFirstHour) {
            // The travel notification is told whether fine location permission is granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                NotificationHelper.showTravelNotification(context, true);
            else NotificationHelper.showTravelNotification(context, false);
        }
        if (isSecondHour) {
            NotificationHelper.showNumberSearchNotification(context, false);
        }
        if (isDailyNotif) {
            // Rescheduled first, so the daily cycle continues whatever is shown after it.
            AlarmScheduler.scheduleDailyNotification(context);
            // Shows the feature other than the one stored as last shown, then records it. A stored
            // value matching neither screen type shows nothing and leaves the preference
            // unchanged.
            if (AppPreferences.getLastFeature(context).equals(ScreenType.PERSONAL_LOCATION_TRACKER.toString())) {
                NotificationHelper.showNumberSearchNotification(context, false);
                AppPreferences.setLastFeature(context, ScreenType.NUMBER_SEARCH.toString());
            } else if (AppPreferences.getLastFeature(context).equals(ScreenType.NUMBER_SEARCH.toString())) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    NotificationHelper.showTravelNotification(context, true);
                else NotificationHelper.showTravelNotification(context, false);
                AppPreferences.setLastFeature(context, ScreenType.PERSONAL_LOCATION_TRACKER.toString());
            }
        }
    }
}
