/*
 * Checks the phone-state permission screen, the location permission screen, the settings entry
 * that needs location, and the two tracker switches with the alarm that turns them back on.
 * Screens are reached the way a user reaches them: a home screen is built, a button is clicked,
 * and the started intent is taken from the queue. Permission answers are fed in by hand. The
 * shadow app's grant state is set first, then onRequestPermissionsResult is called, and a
 * pause/resume cycle imitates returning from the system. GPS state is switched through the shadow
 * LocationManager to reach each branch.
 */
package com.dravilix.calltracerandlocationtracker;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravilix.calltracerandlocationtracker.broadcastreceiver.EnableAllPreferencesAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.dravilix.calltracerandlocationtracker.Screens.click;
import static com.dravilix.calltracerandlocationtracker.Screens.opened;
import static com.dravilix.calltracerandlocationtracker.Screens.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8, 13, 18 and 20: the phone-state and location permission screens, settings, re-enabling. */
@RunWith(RobolectricTestRunner.class)
public class PermissionSettingsTest {

    /**
     * Instance fields, so each test gets shadows of its own application's alarm and location
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
    /**
     * One denial for each of the two permissions the location screen asks for in a single request.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    /** The screen the home screen opens first, or on the given button. */
    private Intent fromHome(int button, Class<?> screen) {
        // A new home screen on every call. Without phone-state permission, its first start is the
        // deny screen, which the first test takes by passing 0.
        TracerHomeScreen home = Robolectric.buildActivity(TracerHomeScreen.class).setup().get();
        // With 0 nothing is clicked, and opened takes the start home made by itself.
        if (button != 0) click(home, button);
        return opened(home, screen);
    }

    @Test
    public void phoneStateScreenClosesOnlyOnceGranted() {
        // Built from the intent home sent, so any extras it carried reach the screen.
        ActivityController<PermissionDenyScreen> c =
                Robolectric.buildActivity(PermissionDenyScreen.class, fromHome(0, PermissionDenyScreen.class)).setup();
        PermissionDenyScreen deny = c.get();
        // The deny text is formatted with the app's title string.
        assertEquals(app.getString(R.string.callstate_deny_permission, app.getString(R.string.title_call_tracer)),
                ((TextView) deny.findViewById(R.id.textview_deny)).getText().toString());
        shown(deny, R.string.try_again);
        click(deny, R.string.allow);
        // The request made by the Allow click. Its code and permissions are passed back by hand,
        // since no system dialog answers under Robolectric.
        PermissionsRequest asked = shadowOf(deny).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        // A denial, then a pause/resume cycle while the permission is still missing, must leave
        // the screen open.
        deny.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        c.pause().resume();
        assertFalse(deny.isFinishing());

        // The grant is set in the shadow app before the callback reports it, so both agree when
        // the screen checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        deny.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(deny.isFinishing());
        // Granted in system settings: the screen closes on its return.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Built with no intent and paused, as if the user had gone to system settings. Granting
        // while paused and then resuming must finish it.
        c = Robolectric.buildActivity(PermissionDenyScreen.class).setup().pause();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(c.resume().get().isFinishing());
    }

    @Test
    public void noThanksLeavesThePhoneStateScreenCanceled() {
        PermissionDenyScreen deny = Robolectric.buildActivity(PermissionDenyScreen.class).setup().get();
        click(deny, R.string.no_thanks);
        assertTrue(deny.isFinishing());
        // Declining finishes with RESULT_CANCELED.
        assertEquals(PermissionDenyScreen.RESULT_CANCELED, shadowOf(deny).getResultCode());
    }

    @Test
    public void locationScreenAsksThenWantsLocationOnThenOpensTheList() {
        // With phone state granted, home starts nothing by itself, so the next start is the one
        // caused by the location button.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<PermissionLocationActivity> c = Robolectric.buildActivity(PermissionLocationActivity.class,
                fromHome(R.string.home_location_history, PermissionLocationActivity.class)).setup();
        PermissionLocationActivity screen = c.get();
        shown(screen, R.string.no_thanks);
        click(screen, R.string.privacy_policy);
        // The privacy policy link starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        click(screen, R.string.allow);
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION},
                asked.requestedPermissions);
        // Consumed here so that the later null check sees only starts caused by the denial.
        shadowOf(screen).getNextStartedActivity(); // the system's permission dialog

        // Denied: the deny panel with its text and retry replaces the allow panel.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, DENIED);
        // shown returns the Try again button, and its root view is used to find the deny text in
        // the same window.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutAllow).getVisibility());
        assertEquals(app.getString(R.string.location_deny_permission, app.getString(R.string.txt_location_tracker)),
                ((TextView) shown(screen, R.string.try_again).getRootView().findViewById(R.id.textview_deny)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Granted with location services off: the GPS dialog, and the list only once they are on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        // Permissions are now granted but GPS is off, so Try again must show the GPS dialog rather
        // than the list.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(screen, R.string.try_again);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Resuming while GPS is still off keeps the screen open.
        c.pause().resume();
        assertFalse(screen.isFinishing());
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Once GPS is on, the next resume starts the list and finishes the permission screen.
        c.pause().resume();
        opened(screen, LocationTrackListScreen.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsOpenOnlyWithLocationThenTurnOffWhatTheReceiverTurnsOn() {
        TracerSettingMainScreen main = Robolectric.buildActivity(TracerSettingMainScreen.class,
                fromHome(R.string.home_settings, TracerSettingMainScreen.class)).setup().get();
        // The settings entry needs both the location permission and GPS on. The first two clicks,
        // first without the permission and then with it but with GPS off, both route to the
        // permission screen.
        click(main, R.string.location_tracker_settings);
        opened(main, PermissionLocationActivity.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(main, R.string.location_tracker_settings);
        opened(main, PermissionLocationActivity.class);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(main, R.string.location_tracker_settings);
        Intent open = opened(main, TracerLocationTrackerSettingActivity.class);

        // Notifications start on, the tracker off; each switch is stored, and both end off.
        assertArrayEquals(new boolean[]{true, false}, switches(open, null));
        assertArrayEquals(new boolean[]{false, true}, switches(open, new boolean[]{false, true}));
        // Taken before the switches go off, as the lower bound of the alarm's time window.
        long before = System.currentTimeMillis();
        assertArrayEquals(new boolean[]{false, false}, switches(open, new boolean[]{false, false}));
        // A switch turned off leaves one alarm, a day ahead, for the receiver that turns both on.
        List<ScheduledAlarm> enable = new ArrayList<>();
        // Keeps only the alarms whose saved intent targets EnableAllPreferencesAlarmReceiver,
        // ignoring any others that were scheduled.
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent sent = shadowOf(a.operation).getSavedIntent();
            if (EnableAllPreferencesAlarmReceiver.class.getName().equals(sent.getComponent().getClassName())) enable.add(a);
        }
        assertEquals(1, enable.size());
        // The trigger must fall one INTERVAL_DAY (86,400,000 ms) after a moment between before and
        // now.
        assertTrue(enable.get(0).triggerAtTime >= before + AlarmManager.INTERVAL_DAY
                && enable.get(0).triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        // Delivers the alarm's broadcast, and the idle lets the receiver's work run before the
        // switches are read again.
        alarms.fireAlarm(enable.get(0));
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new boolean[]{true, true}, switches(open, null));
    }

    /** Opens the tracker settings, sets the two switches if asked, and returns them as shown on (re)open. */
    private boolean[] switches(Intent open, boolean[] set) {
        TracerLocationTrackerSettingActivity s = Robolectric.buildActivity(TracerLocationTrackerSettingActivity.class, open).setup().get();
        CompoundButton notifications = (CompoundButton) shown(s, R.string.setting_notifications);
        CompoundButton tracker = (CompoundButton) shown(s, R.string.txt_location_tracker);
        // Read before any change, so a call with null reports the stored state.
        boolean[] was = {notifications.isChecked(), tracker.isChecked()};
        if (set == null) return was;
        notifications.setChecked(set[0]);
        tracker.setChecked(set[1]);
        // The recursive call builds a new activity, so it returns what was stored, not what these
        // views hold. It goes at most one level deep.
        return switches(open, null);
    }
}
