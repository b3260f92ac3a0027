/*
 * Starts LocationTrackService when a broadcast yields a charge at or above
 * AppConstants.recordLimit percent, and stops it below that. It does nothing when the service is
 * already in the wanted state.
 */
package com.dravilix.calltracerandlocationtracker.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.dravilix.calltracerandlocationtracker.location.AppConstants;
import com.dravilix.calltracerandlocationtracker.location.GeoUtils;
import com.dravilix.calltracerandlocationtracker.service.LocationTrackService;

public class BatteryLevelReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        int level = -1;
        int scale = -1;
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        // Level is scaled to 100 with integer division, e.g. level 45 of scale 50 gives 90. Any
        // other action or a missing extra gives -1, which is below any non-negative limit and
        // stops the service.
        int percentLevel = (level >= 0 && scale > 0) ? (level * 100) / scale : -1;

        boolean isRunning = GeoUtils.isServiceRunning(LocationTrackService.class, context);

        if (percentLevel >= AppConstants.recordLimit) {
            if (!isRunning) {
                Intent startIntent = new Intent(context, LocationTrackService.class);
                context.startService(startIntent);
            }
        } else {
            if (isRunning) {
                Intent stopIntent = new Intent(context, LocationTrackService.class);
                context.stopService(stopIntent);
            }
        }
    }
}
