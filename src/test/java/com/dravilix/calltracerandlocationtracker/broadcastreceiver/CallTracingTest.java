/*
 * Robolectric tests for the app's phone-state broadcast receiver and the recent-call screen it
 * opens. Each broadcast leaves a PhoneStateListener registered with the TelephonyManager. The
 * tests then call its onCallStateChanged directly to act out a call. When the call goes idle, the
 * receiver either starts TracerRecentCallLogScreen with number, time, duration and type extras,
 * or, when there is no number, posts a notification that leads to the splash screen in
 * number-search mode. The last test builds that screen's intent by hand and checks the contact
 * layout, the dial action and Up navigation.
 */
package com.dravilix.calltracerandlocationtracker.broadcastreceiver;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.TracerHomeScreen;
import com.dravilix.calltracerandlocationtracker.TracerRecentCallLogScreen;
import com.dravilix.calltracerandlocationtracker.TracerSplashScreen;
import com.dravilix.calltracerandlocationtracker.lookup.ScreenType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.dravilix.calltracerandlocationtracker.LookupScreens.*;
import static com.dravilix.calltracerandlocationtracker.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: the phone-state broadcast's call tracing and the recent-call screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class CallTracingTest {

    /**
     * JUnit makes a new test instance for each test, so this field is read afresh each time; its
     * shadow reports the listener the receiver registered.
     */
    private final TelephonyManager telephony = app().getSystemService(TelephonyManager.class);

    @Before
    public void setUp() {
        TracerCallReciever.listener = null; // static: the last test's listener would stay registered
        device("us");
        // Granted before any broadcast is sent, so the receiver runs as it would on a device where
        // the app holds the phone-state permission.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The system's PHONE_STATE broadcast; returns the call-state listener it left registered. */
    private PhoneStateListener phoneStateBroadcast() {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Robolectric delivers the broadcast on the main looper. Without idling it, the receiver
        // has not run yet and getListener would still give null.
        ShadowLooper.idleMainLooper();
        return shadowOf(telephony).getListener();
    }

    /**
     * Gives the drawable resource id the ImageView was set from, so the tests can compare it with
     * R.drawable ids; the view must be an ImageView that has a drawable.
     */
    private static int iconOf(TracerRecentCallLogScreen screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ringingThenIdleOpensTheRecentCallWithNumberDurationTypeAndPlace() throws Exception {
        PhoneStateListener listener = phoneStateBroadcast();
        assertNotNull(listener);
        // A second broadcast gives back the same listener. The receiver reuses its static listener
        // instead of registering a new one, which is why setUp clears it.
        assertSame(listener, phoneStateBroadcast());
        // Taken just before ringing, so it is the lower bound for the call time checked below.
        long rang = System.currentTimeMillis();
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "2125550187");
        Thread.sleep(1100); // the receiver times the call by the wall clock
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "2125550187");

        // Takes the first activity intent started since the test began and removes it from the
        // queue; it is null if none was started.
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals("2125550187", call.getStringExtra("number"));
        long start = call.getLongExtra("call_time", 0), duration = call.getLongExtra("call_duration", -1);
        // The call time is taken at ringing and not at idle. Idle comes at least 1100 ms after
        // rang, so an idle-time stamp would fail the upper bound of rang + 1000.
        assertTrue(start >= rang && start < rang + 1000);
        // The lower bound comes from the sleep. Staying under 60000 ms keeps the minutes field at
        // 00, which the format check further down relies on.
        assertTrue(duration >= 1100 && duration < 60000);
        // Ringing straight to idle, with no off-hook step, is recorded as an incoming call.
        assertEquals(CallLog.Calls.INCOMING_TYPE, call.getIntExtra("call_type", -1));

        TracerRecentCallLogScreen screen = open(call, TracerRecentCallLogScreen.class);
        // No contact is saved in this test, so the screen shows the layout for an unknown number.
        assertTrue(screen.findViewById(R.id.layout_contact_unavailable).isShown());
        assertFalse(screen.findViewById(R.id.layout_contact_available).isShown());
        assertEquals("+12125550187", text(screen, R.id.tv_contact_number_2));
        // Integer division drops the part of a second: a duration of 1150 ms gives 1150 / 1000 =
        // 1, shown as "00:00:01".
        assertEquals(String.format("00:00:%02d", duration / 1000), text(screen, R.id.tv_contact_duration_2));
        assertEquals(R.drawable.ic_call_received, iconOf(screen, R.id.iv_call_type_2));
        assertEquals("Manhattan, New York", text(screen, R.id.tv_contact_location));
        // The cities come as one newline-separated text.
        assertEquals("Bronx\nBrooklyn\nQueens", text(screen, R.id.tv_contact_cities));
    }

    @Test
    public void callEndingWithoutNumberShowsTheNumberSearchNotification() {
        PhoneStateListener listener = phoneStateBroadcast();
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // Cleared first so the count of one below is only the notification from this numberless
        // call.
        notifications.cancelAll();
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        // The number is empty at both off-hook and idle, so the receiver has nothing to open a
        // call screen with.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");

        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.notif_number_search_call), shadowOf(notification).getContentText());
        // The saved intent is the one wrapped in the notification's PendingIntent, that is, what a
        // tap would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TracerSplashScreen.class.getName(), tap.getComponent().getClassName());
        // The screen type travels as the enum constant's name.
        assertEquals(ScreenType.NUMBER_SEARCH.toString(), tap.getStringExtra("screen_type"));
    }

    @Test
    public void savedContactsCallShowsTheContactLayoutDialsAndUpGoesHome() {
        // The contact is stored in +1 form while the call intent below carries the bare number, so
        // the screen has to match the two forms.
        contacts("7", "Maria", "+12125550187");
        // Built by hand rather than through the receiver, so the call can be outgoing and an hour
        // long.
        Intent call = new Intent(app(), TracerRecentCallLogScreen.class).putExtra("number", "2125550187")
                .putExtra("call_time", System.currentTimeMillis()).putExtra("call_duration", 3725000L)
                .putExtra("call_type", CallLog.Calls.OUTGOING_TYPE);
        TracerRecentCallLogScreen screen = open(call, TracerRecentCallLogScreen.class);
        assertTrue(screen.findViewById(R.id.layout_contact_available).isShown());
        assertEquals("Maria", text(screen, R.id.tv_contact_name));
        assertEquals("+12125550187", text(screen, R.id.tv_contact_number));
        // 3725000 ms is 3725 s: 1 h (3600 s), then 2 min (120 s), leaving 5 s, giving "01:02:05".
        assertEquals("01:02:05", text(screen, R.id.tv_contact_duration));
        // An outgoing call type maps to the call-made icon, as the incoming one maps to
        // call-received.
        assertEquals(R.drawable.ic_call_made, iconOf(screen, R.id.iv_call_type));

        shadowOf(screen).clickMenuItem(R.id.action_call_contact);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial action uses the bare number from the intent, not the +1 form shown on screen.
        assertEquals(Uri.parse("tel:2125550187"), dial.getData());

        // android.R.id.home is the action bar's Up button. The screen answers it by starting
        // TracerHomeScreen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(TracerHomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
