/*
 * Posts the app's two reminder notifications, each opening the splash screen with extras that say
 * which feature to show. Both public methods only choose a fixed id, a screen type and a text,
 * then hand them to show, which does the settings check and builds the notification.
 */
package com.dravilix.calltracerandlocationtracker.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.TracerSplashScreen;
import com.dravilix.calltracerandlocationtracker.lookup.AppPreferences;
import com.dravilix.calltracerandlocationtracker.lookup.ScreenType;

/**
 * Reminder notifications. A tap opens TracerSplashScreen with screen_type and isFromNotif, which the
 * home screen routes to the feature (or to its permission screen while the permission is missing).
 * Nothing is posted while notifications are turned off in the settings.
 */
public class NotificationHelper {

    /** Channel created by StartupHooks. */
    public static final String CHANNEL_ID = "reminders";

    /**
     * Uses id 1; the text asks for the permission instead when fine location has not been granted.
     */
    public static void showTravelNotification(Context context, boolean fineLocationGranted) {
        show(context, 1, ScreenType.PERSONAL_LOCATION_TRACKER,
                fineLocationGranted ? R.string.notif_travel : R.string.notif_travel_permission);
    }

    /** afterCall: posted when a call ended without a number to show. */
    public static void showNumberSearchNotification(Context context, boolean afterCall) {
        show(context, 2, ScreenType.NUMBER_SEARCH,
                afterCall ? R.string.notif_number_search_call : R.string.notif_number_search);
    }

    private static void show(Context context, int id, ScreenType screenType, int textId) {
        // Checked first, so when notifications are off nothing is built or posted at all.
        if (!AppPreferences.isNotificationEnabled(context)) return;
        // FLAG_ACTIVITY_NEW_TASK is needed because context may be a service or receiver rather
        // than an activity.
        Intent intent = new Intent(context, TracerSplashScreen.class)
                .putExtra("screen_type", screenType.toString())
                .putExtra("isFromNotif", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id doubles as the request code, so the two reminders keep separate PendingIntents.
        // FLAG_UPDATE_CURRENT rewrites the extras of an existing one, and Android 12 and later
        // require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textId))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Uses the same id as the PendingIntent, so a second reminder of the same kind replaces
        // the one still shown instead of adding another.
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
