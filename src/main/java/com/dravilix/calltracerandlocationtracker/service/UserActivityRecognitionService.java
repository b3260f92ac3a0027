/*
 * Started once per activity recognition result. Each start maps the most probable activity to a
 * string resource, writes its text and a moving flag to TrackerPreferences, then stops itself.
 */
package com.dravilix.calltracerandlocationtracker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.location.TrackerPreferences;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

/**
 * Receives activity recognition results and stores the most probable activity as the text the
 * history map compares. Still, tilting and unknown are stored as no activity.
 */
public class UserActivityRecognitionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without a recognition result only stops the service and changes nothing stored.
        if (intent != null && ActivityRecognitionResult.hasResult(intent)) {
            int activityTextId;
            switch (ActivityRecognitionResult.extractResult(intent).getMostProbableActivity().getType()) {
                case DetectedActivity.IN_VEHICLE:
                    activityTextId = R.string.in_vehicle;
                    break;
                case DetectedActivity.ON_BICYCLE:
                    activityTextId = R.string.on_bicycle;
                    break;
                case DetectedActivity.RUNNING:
                    activityTextId = R.string.running;
                    break;
                case DetectedActivity.WALKING:
                    activityTextId = R.string.walking;
                    break;
                case DetectedActivity.ON_FOOT:
                    activityTextId = R.string.on_foot;
                    break;
                default:
                    // 0 marks no stored activity; it must never reach getString, which throws for
                    // a resource id of 0.
                    activityTextId = 0;
            }
            TrackerPreferences.setLastUserActivity(this, activityTextId == 0 ? "" : getString(activityTextId));
            // Moving is true exactly when an activity text was stored: WALKING stores the walking
            // text and true, while STILL stores an empty string and false.
            TrackerPreferences.setUserMoving(this, activityTextId != 0);
        }
        // stopSelf(startId) stops only if no newer start has arrived, and START_NOT_STICKY keeps
        // the system from restarting the service with a null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
