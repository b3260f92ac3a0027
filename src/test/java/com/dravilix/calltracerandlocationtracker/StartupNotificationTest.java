/*
 * Checks what the splash screen does on a first and a later launch, the three alarms a first
 * launch schedules, the notifications they post, and where tapping one leads. Alarms are found by
 * a boolean extra in their saved receiver intent, and fire delivers one and returns the single
 * notification's text. Timing is driven with idleFor on the main looper, which brackets the splash
 * timeout between 6.9 and 7.1 seconds. A tap is followed through the splash screen to the home
 * screen, and the start that home makes is then checked.
 */
package com.dravilix.calltracerandlocationtracker;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.CompoundButton;

import com.dravilix.calltracerandlocationtracker.notification.NotificationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import app.ads.admob.InterstitialAdManager;

import static com.dravilix.calltracerandlocationtracker.Screens.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 19: start-up, the three alarms, their notifications and a notification's tap. */
@RunWith(RobolectricTestRunner.class)
public class StartupNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Extras are merged into the launcher intent, the way a notification's intent reaches the
     * splash screen.
     */
    private TracerSplashScreen launch(Intent extras) {
        Intent intent = launcher();
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(TracerSplashScreen.class, intent).setup().get();
    }

    /** The scheduled alarm whose receiver intent carries the extra. */
    private ScheduledAlarm alarm(String extra) {
        // Returns null when no scheduled alarm carries the extra, which is how one-shot alarms are
        // shown to be gone.
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getBooleanExtra(extra, false)) return a;
        }
        return null;
    }

    /** Fires the alarm through the manifest's receiver; returns the one notification's text, or null. */
    private String fire(String extra) {
        // Cleared first, so the count afterwards covers only what this alarm posted.
        manager.cancelAll();
        alarms.fireAlarm(alarm(extra));
        ShadowLooper.idleMainLooper();
        if (notifications.size() == 0) return null;
        assertEquals(1, notifications.size());
        return notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void firstLaunchSchedulesThreeAlarmsAndOpensHome() {
        // Both are in place at application start, before any activity runs.
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(manager.getNotificationChannel(NotificationHelper.CHANNEL_ID));
        long before = System.currentTimeMillis();
        TracerSplashScreen splash = launch(null);
        long after = System.currentTimeMillis();
        Screens.shown(splash, R.string.app_name);
        // Exactly three alarms: one hour, two hours and one day after launch.
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertDue("isFirstHour", AlarmManager.INTERVAL_HOUR, before, after);
        assertDue("isSecondHour", 2 * AlarmManager.INTERVAL_HOUR, before, after);
        assertDue("isDailyNotif", AlarmManager.INTERVAL_DAY, before, after);
        Intent home = opened(splash, TracerHomeScreen.class);
        assertNull(home.getStringExtra("screen_type"));
        assertTrue(splash.isFinishing());
    }

    private void assertDue(String extra, long delay, long before, long after) {
        long at = alarm(extra).triggerAtTime;
        // For example, the one-hour alarm must fall between before plus 3,600,000 ms and after
        // plus 3,600,000 ms.
        assertTrue(extra + " at " + at, at >= before + delay && at <= after + delay);
    }

    @Test
    public void laterLaunchOpensHomeOnceAfterTimeoutOrAdClose() {
        opened(launch(null), TracerHomeScreen.class);
        // The first launch's alarms are cancelled so that the later launch can be shown to
        // schedule none.
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) app.getSystemService(AlarmManager.class).cancel(a.operation);
        Intent extras = new Intent().putExtra("screen_type", "NUMBER_SEARCH").putExtra("isFromNotif", true);
        TracerSplashScreen splash = launch(extras);
        // Nothing has started at 6.9 s. After 200 ms more, home has started, carrying the splash
        // screen's extras.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent home = opened(splash, TracerHomeScreen.class);
        assertEquals("NUMBER_SEARCH", home.getStringExtra("screen_type"));
        assertTrue(home.getBooleanExtra("isFromNotif", false));
        // An ad close after the timeout has already opened home starts nothing more.
        InterstitialAdManager.showAd();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue("a later launch schedules no alarm", alarms.getScheduledAlarms().isEmpty());

        // The ad's close comes first: home opens then, and the timeout opens no second one.
        splash = launch(null);
        InterstitialAdManager.showAd();
        opened(splash, TracerHomeScreen.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Back leaves the splash screen before the timeout: home does not open after it.
        ActivityController<TracerSplashScreen> left = Robolectric.buildActivity(TracerSplashScreen.class, launcher()).setup();
        // Back and destroy before the timeout, followed by 8 s of idling, must start nothing.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void alarmsPostTheirNotificationsAndTheDailyOneAlternates() {
        // A first launch schedules the alarms that fire then delivers.
        launch(null);
        assertEquals(app.getString(R.string.notif_travel_permission), fire("isFirstHour"));
        assertEquals(app.getString(R.string.notif_number_search), fire("isSecondHour"));
        // Both hourly alarms fire only once.
        assertNull(alarm("isFirstHour"));
        assertNull(alarm("isSecondHour"));

        // With location access granted, the daily notification starts with travel and then
        // alternates with number search.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        long before = System.currentTimeMillis();
        assertEquals(app.getString(R.string.notif_travel), fire("isDailyNotif"));
        // Each daily alarm schedules the next one, a day on.
        assertDue("isDailyNotif", AlarmManager.INTERVAL_DAY, before, System.currentTimeMillis());
        assertEquals(app.getString(R.string.notif_number_search), fire("isDailyNotif"));
        assertEquals(app.getString(R.string.notif_travel), fire("isDailyNotif"));
    }

    @Test
    public void notificationsTurnedOffInSettingsPostNothing() {
        launch(null);
        TracerLocationTrackerSettingActivity settings =
                Robolectric.buildActivity(TracerLocationTrackerSettingActivity.class).setup().get();
        ((CompoundButton) settings.findViewById(R.id.switch_notifications)).setChecked(false);
        assertNull(fire("isFirstHour"));
        assertNull(fire("isSecondHour"));
        assertNull(fire("isDailyNotif"));
    }

    @Test
    public void tappingANotificationReachesItsFeature() {
        // With phone state granted, home starts nothing by itself, so opened sees the
        // notification's target.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        opened(launch(null), TracerHomeScreen.class);
        fire("isSecondHour");
        // The number search notification leads to the search screen.
        opened(tap(), TracerSearchScreen.class);

        // Travel leads to the permission screen while location access is missing, else to the
        // list, which goes home again on back, so this home leaves.
        fire("isFirstHour");
        TracerHomeScreen home = tap();
        opened(home, PermissionLocationActivity.class);
        // Home stays open under the permission screen.
        assertFalse(home.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        fire("isDailyNotif");
        home = tap();
        assertTrue(opened(home, LocationTrackListScreen.class).getBooleanExtra("isFromNotif", false));
        // The list is opened with isFromNotif, and home finishes.
        assertTrue(home.isFinishing());
    }

    /** Taps the one posted notification and follows it through the splash to the home screen. */
    private TracerHomeScreen tap() {
        // The saved intent behind the notification's tap, which is the one posted after fire
        // cleared the others.
        Intent intent = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
        TracerSplashScreen splash = Robolectric.buildActivity(TracerSplashScreen.class, intent).setup().get();
        // Seven seconds passes the splash timeout, so home has been started by the time opened
        // checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        return Robolectric.buildActivity(TracerHomeScreen.class, opened(splash, TracerHomeScreen.class)).setup().get();
    }
}
