/*
 * Alarm receiver that sets the notification and show-map preferences back to true each time it
 * fires, with no condition.
 */
package com.dravilix.calltracerandlocationtracker.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravilix.calltracerandlocationtracker.lookup.AppPreferences;

public class EnableAllPreferencesAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        enableAll(context);
    }
    private void enableAll(Context context) {
        AppPreferences.setNotificationEnabled(context, true);
        AppPreferences.setShowMap(context, true);
    }
}
