/*
 * Base of the location tests: each test runs under Robolectric with OneAddressGeocoder in place of
 * the platform geocoder. grant runs before every test to set permissions and make AsyncTasks run
 * inline. The helpers store rows straight into the app's database, build location fixes and open
 * screens from a fresh home screen. They also control when AsyncTasks and delayed main-looper work
 * run, so a test can order lookups, their results and clock time.
 */
package com.dravilix.calltracerandlocationtracker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.dravilix.calltracerandlocationtracker.database.DatabaseHelper;
import com.dravilix.calltracerandlocationtracker.model.CallRecord;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.dravilix.calltracerandlocationtracker.Screens.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up of the location tests: the user's permissions, AsyncTasks run in line, and a geocoder
 * answering {@link #ADDRESS} (the app makes a Geocoder per lookup; ShadowGeocoder's answer is per
 * instance).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTestBase.OneAddressGeocoder.class)
public abstract class LocationTestBase {
    /**
     * Both are in milliseconds, the unit of the row dates.
     */
    static final long DAY = 86400000L, HOUR = 3600000L;
    static final String ADDRESS = "12 Baker Street";

    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.UK);
            a.setAddressLine(0, ADDRESS);
            a.setLocality("London");
            a.setCountryName("UK");
            return Collections.singletonList(a);
        }
    }

    Application app;
    /**
     * Counts the rows this test has stored. JUnit makes a new instance for each test, so the count
     * starts at 0 every time.
     */
    private int stored;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        // Each task's background work runs at once on the calling thread. hold replaces this, and
        // the next test's grant puts it back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Inserts a row as the tracking service does, each 0.01 degree further north; returns its id. */
    int store(long date, String address, String activity) {
        CallRecord r = new CallRecord();
        r.setDate(String.valueOf(date));
        // The n-th call, counting from 0, gets latitude 51.5 + n/100, so the third call gets
        // 51.52.
        r.setLatitude(String.valueOf(51.5 + stored++ / 100.0));
        r.setLongitude("-0.12");
        r.setAddress(address);
        r.setActivityType(activity);
        r.setAccuracyMode(1);
        // The id returned by insert is narrowed to int to match getLocation.
        return (int) DatabaseHelper.getInstance(app).insert("FamilyTracker", r);
    }

    CallRecord row(int id) {
        return DatabaseHelper.getInstance(app).getLocation(id);
    }

    LocationManager lm() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    static Location fix(double lat, float accuracy, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(-0.12);
        l.setAccuracy(accuracy);
        l.setTime(time);
        // The elapsed-realtime stamp is the test clock at the moment of the call, so a fix made
        // after idle carries the later time.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    /** Clicks the home screen's button with that text and opens the screen it starts. */
    <T extends Activity> T openFromHome(int button, Class<T> screen) {
        Activity home = Robolectric.buildActivity(TracerHomeScreen.class).setup().get();
        click(home, button);
        return follow(home, screen);
    }

    /** Opens the activity that the given one started last, checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // followed only once.
        return Screens.open(shadowOf(from).getNextStartedActivity(), screen);
    }

    /** From here on AsyncTasks wait in the returned list, as if the lookups were slow. */
    static List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Lets the tasks held so far finish, in order; those their results start wait. */
    static void run(List<Runnable> held) {
        // The list is copied and cleared first. Tasks that the running tasks or their results
        // start then land in held and wait for the next run, instead of running or being dropped
        // here.
        List<Runnable> now = new ArrayList<>(held);
        held.clear();
        for (Runnable task : now) task.run();
        // Idling delivers the results the tasks posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper with the clock moved on. */
    static void idle(long seconds) {
        // Delayed messages that fall due within those seconds run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
