// Stand-in for Google Play services (not the real library): the detected activities, carried as an extra of the Intent sent to the app.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ActivityRecognitionResult implements Serializable {
    private static final String EXTRA = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final List<DetectedActivity> probableActivities;
    private final long time, elapsedRealtimeMillis;

    public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
        this.probableActivities = probableActivities;
        this.time = time;
        this.elapsedRealtimeMillis = elapsedRealtimeMillis;
    }

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time, long elapsedRealtimeMillis) {
        this(Collections.singletonList(mostProbableActivity), time, elapsedRealtimeMillis);
    }

    public static boolean hasResult(Intent intent) { return intent != null && intent.hasExtra(EXTRA); }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA) : null;
    }

    /** Puts this result into the intent, as the services do before sending the app's PendingIntent. */
    public void putIn(Intent intent) { intent.putExtra(EXTRA, this); }

    /** The activity with the highest confidence. */
    public DetectedActivity getMostProbableActivity() {
        DetectedActivity best = null;
        for (DetectedActivity a : probableActivities) if (best == null || a.getConfidence() > best.getConfidence()) best = a;
        return best;
    }

    public long getTime() { return time; }

    public long getElapsedRealtimeMillis() { return elapsedRealtimeMillis; }
}
