/*
 * App-wide setup that runs once each time the process starts.
 */
package com.dravilix.calltracerandlocationtracker.lookup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.notification.NotificationHelper;

/**
 * App-wide start-up work, run from ApplicationController.onCreate.
 */
public class StartupHooks {

    /** Creates the notification channel NotificationHelper posts to (Android 8 and later). */
    public static void onStartup(Context context) {
        // Channels exist only from Android 8 on; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the user's settings for it, so running
            // this on every start does not reset them.
            NotificationChannel channel = new NotificationChannel(NotificationHelper.CHANNEL_ID,
                    context.getString(R.string.notif_channel), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
