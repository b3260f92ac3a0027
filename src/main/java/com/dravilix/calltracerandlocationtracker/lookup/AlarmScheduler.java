/*
 * One-shot wake-up alarms. Each public method picks a delay, a fixed request code and an intent,
 * and the shared schedule method turns them into a broadcast PendingIntent for AlarmManager.
 */
package com.dravilix.calltracerandlocationtracker.lookup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dravilix.calltracerandlocationtracker.broadcastreceiver.EnableAllPreferencesAlarmReceiver;
import com.dravilix.calltracerandlocationtracker.broadcastreceiver.TracerNotificationReceiver;

/**
 * Alarms that deliver TracerNotificationReceiver with the extra naming the notification to show,
 * and the one that delivers EnableAllPreferencesAlarmReceiver.
 */
public class AlarmScheduler {

    /**
     * The named boolean extra, set to true, tells TracerNotificationReceiver which notification to
     * show.
     */
    private static void schedule(Context context, int requestCode, String extra, long delayMs) {
        schedule(context, requestCode, new Intent(context, TracerNotificationReceiver.class).putExtra(extra, true), delayMs);
    }

    private static void schedule(Context context, int requestCode, Intent intent, long delayMs) {
        // Each request code gives a separate PendingIntent, so the four alarms never replace each
        // other. Scheduling the same one again replaces its pending alarm, and FLAG_UPDATE_CURRENT
        // refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts on wall-clock time and wakes the device. set fires once and never
        // repeats.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pendingIntent);
    }

    public static void scheduleFirstHourNotification(Context context) {
        // One hour, which is 3,600,000 ms, from now.
        schedule(context, 1, "isFirstHour", AlarmManager.INTERVAL_HOUR);
    }

    public static void scheduleSecondHourNotification(Context context) {
        // Two hours after the moment of this call, not after the first-hour alarm.
        schedule(context, 2, "isSecondHour", 2 * AlarmManager.INTERVAL_HOUR);
    }

    public static void scheduleDailyNotification(Context context) {
        schedule(context, 3, "isDailyNotif", AlarmManager.INTERVAL_DAY);
    }

    /** A day after the user turned a setting off, EnableAllPreferencesAlarmReceiver turns both back on. */
    public static void scheduleEnableAllPreferences(Context context) {
        // Turning off both switches keeps a single alarm, because the later call moves it to a
        // full day after that second change.
        schedule(context, 4, new Intent(context, EnableAllPreferencesAlarmReceiver.class), AlarmManager.INTERVAL_DAY);
    }
}
