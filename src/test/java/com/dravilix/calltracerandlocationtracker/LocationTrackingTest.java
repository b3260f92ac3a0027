/*
 * Covers the battery-driven tracking path end to end, and the fix filter on its own. battery sends
 * a battery-changed broadcast and returns the service it started, if any. The test then builds
 * LocationTrackService from that intent, feeds it a recognised activity and simulated fixes, and
 * reads what it stored. Stopping is checked by making the ActivityManager list the service as
 * running before a low level arrives. filterKeepsOnlyBetterFixes pins down isBetterLocation's
 * rules on accuracy, age and provider.
 */
package com.dravilix.calltracerandlocationtracker;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.dravilix.calltracerandlocationtracker.database.DatabaseHelper;
import com.dravilix.calltracerandlocationtracker.location.LocationFilter;
import com.dravilix.calltracerandlocationtracker.location.TrackerPreferences;
import com.dravilix.calltracerandlocationtracker.model.CallRecord;
import com.dravilix.calltracerandlocationtracker.service.LocationTrackService;
import com.dravilix.calltracerandlocationtracker.service.UserActivityRecognitionService;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the battery level starts / stops the tracking service, which stores the better fixes. */
public class LocationTrackingTest extends LocationTestBase {

    private Intent battery(int level, int scale) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        ShadowLooper.idleMainLooper();
        // Returns null when the broadcast started no service.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void batteryStartsServiceThatStoresBetterFixesWithTheActivity() throws Exception {
        openFromHome(R.string.home_location_history, LocationTrackListScreen.class); // registers the receiver
        // The level is taken as a share of the scale, so 48 of 200 starts nothing while 25 of 100
        // does.
        assertNull(battery(48, 200)); // 24 %
        Intent start = battery(25, 100);
        assertEquals(LocationTrackService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the service is built from the
        // returned intent.
        ServiceController<LocationTrackService> service = Robolectric.buildService(LocationTrackService.class, start).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        // The device sends its result to the PendingIntent the app registered.
        Intent result = new Intent();
        // Walking at confidence 80, the activity each stored row must then carry.
        new ActivityRecognitionResult(new DetectedActivity(DetectedActivity.WALKING, 80), 0, 0).putIn(result);
        ActivityRecognition.ActivityRecognitionApi.getPendingIntent().send(app, 0, result);
        Intent recognised = shadowOf(app).getNextStartedService();
        assertEquals(UserActivityRecognitionService.class.getName(), recognised.getComponent().getClassName());
        // Running the recognition service lets it record the activity before any fix arrives.
        Robolectric.buildService(UserActivityRecognitionService.class, recognised).create().startCommand(0, 2);

        LocationManager lm = lm();
        long now = System.currentTimeMillis();
        shadowOf(lm).simulateLocation(fix(51.5, 10, now));
        // Each fix comes 61 seconds after the one before, on both the location time and the test
        // clock.
        idle(61);
        shadowOf(lm).simulateLocation(fix(51.6, 150, now + 61000)); // worse than 100 m: dropped
        idle(61);
        shadowOf(lm).simulateLocation(fix(51.7, 40, now + 122000));
        ShadowLooper.idleMainLooper();

        List<CallRecord> rows = DatabaseHelper.getInstance(app).getRecords("SELECT * FROM FamilyTracker ORDER BY id");
        // Only the first and the third fix are stored.
        assertEquals(2, rows.size());
        assertEquals("51.5", rows.get(0).getLatitude());
        assertEquals("51.7", rows.get(1).getLatitude());
        for (CallRecord r : rows) {
            assertEquals(app.getString(R.string.walking), r.getActivityType());
            assertEquals(app.getString(R.string.no_address_found), r.getAddress());
            assertEquals(1, r.getAccuracyMode());
            // Dates are the time of storing, checked to within five minutes.
            assertTrue(Math.abs(Long.parseLong(r.getDate()) - System.currentTimeMillis()) < 300000);
        }
        // The preference holds the latitude of the last stored fix.
        assertEquals("51.7", TrackerPreferences.getLatitude(app));

        // Below the limit while running: stopped; a stopped service stores nothing.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // The app checks the running services before stopping, so the ActivityManager is made to
        // list this one.
        running.service = new ComponentName(app, LocationTrackService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        battery(20, 100);
        assertEquals(start.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        // The controller is destroyed after the stop request, as the system would do.
        service.destroy();
        idle(61);
        shadowOf(lm).simulateLocation(fix(51.8, 5, now + 183000));
        ShadowLooper.idleMainLooper();
        // The 51.8 fix is accurate enough, yet nothing is stored, so the count stays at 2.
        assertEquals(2, DatabaseHelper.getInstance(app).getRecords("SELECT * FROM FamilyTracker").size());
    }

    @Test
    public void filterKeepsOnlyBetterFixes() {
        long t = 1_000_000_000L;
        // With no best fix yet, accuracy must be under 100 m: 99 passes and 100 fails.
        assertTrue(LocationFilter.isBetterLocation(fix(1, 99, t), null));
        assertFalse(LocationFilter.isBetterLocation(fix(1, 100, t), null));
        Location best = fix(1, 30, t);
        // A fix over 100 m fails even when it is ten minutes newer.
        assertFalse("over 100 m", LocationFilter.isBetterLocation(fix(1, 101, t + 600000), best));
        // A fix 121 s newer wins though it is less accurate, and one 121 s older loses though it
        // is more accurate.
        assertTrue("far newer, worse", LocationFilter.isBetterLocation(fix(1, 90, t + 121000), best));
        assertFalse("far older, better", LocationFilter.isBetterLocation(fix(1, 5, t - 121000), best));
        assertTrue("same age, better", LocationFilter.isBetterLocation(fix(1, 20, t), best));
        assertFalse("same age, worse", LocationFilter.isBetterLocation(fix(1, 40, t), best));
        // A fix one minute newer and less accurate passes from the same provider but not from
        // another.
        assertTrue("newer, worse, same provider", LocationFilter.isBetterLocation(fix(1, 80, t + 60000), best));
        Location network = fix(1, 80, t + 60000);
        network.setProvider(LocationManager.NETWORK_PROVIDER);
        assertFalse("newer, worse, other provider", LocationFilter.isBetterLocation(network, best));
    }
}
