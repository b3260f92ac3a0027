/*
 * Robolectric tests of the home screen as a first launch reaches it, through the splash screen.
 * The permissions each test grants decide what home opens: with all granted it opens nothing by
 * itself, with none granted it opens PermissionDenyScreen, and each feature button opens its
 * screen or its permission screen. The last test loops through the three ways of answering the
 * exit confirmation and checks that home finishes only on exit.
 */
package com.dravilix.calltracerandlocationtracker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dravilix.calltracerandlocationtracker.Screens.click;
import static com.dravilix.calltracerandlocationtracker.Screens.opened;
import static com.dravilix.calltracerandlocationtracker.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the home screen's buttons, each feature's permission route, and back through EndConfirmationActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Home as the first launch opens it. */
    private TracerHomeScreen home() {
        // Uses the package's launcher intent, so the splash screen starts as it would from the
        // launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(TracerSplashScreen.class, launch).setup().get();
        return Robolectric.buildActivity(TracerHomeScreen.class, opened(splash, TracerHomeScreen.class)).setup().get();
    }

    @Test
    public void eachButtonOpensItsFeatureOnceGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION);
        TracerHomeScreen home = home();
        // With every permission granted, home must start nothing on its own.
        assertNull(shadowOf(home).getNextStartedActivity());
        shown(home, R.string.app_name);
        int[] buttons = {R.string.home_number_search, R.string.home_spam_check, R.string.home_contacts,
                R.string.home_location_history, R.string.home_stats, R.string.home_settings, R.string.home_help};
        Class<?>[] screens = {TracerSearchScreen.class, SpamSearchScreen.class, TracerContactScreen.class,
                LocationTrackListScreen.class, LocationStatsHomeActivity.class, TracerSettingMainScreen.class, HelpHomeScreen.class};
        // buttons and screens pair by index, so both arrays must keep the same order and length.
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            opened(home, screens[i]);
        }
    }

    @Test
    public void permissionScreensStandInWhileAccessIsMissing() {
        // No permissions are granted here, so home first opens PermissionDenyScreen, and then each
        // button leads to its permission screen.
        TracerHomeScreen home = home();
        opened(home, PermissionDenyScreen.class);
        click(home, R.string.home_contacts);
        opened(home, PermissionContactActivity.class);
        click(home, R.string.home_location_history);
        opened(home, PermissionLocationActivity.class);
        // Fine location alone is not enough: activity recognition is asked for too.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(home, R.string.home_location_history);
        opened(home, PermissionLocationActivity.class);
    }

    @Test
    public void backAsksForConfirmationAndLeavesOnlyOnExit() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TracerHomeScreen home = home();
        // Answers in turn: cancel, then 0 for pressing back on the dialog, then exit. Home stays
        // open after the first two and finishes only after the third.
        for (int answer : new int[]{R.string.cancel, 0, R.string.exit}) {
            home.onBackPressed();
            Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(EndConfirmationActivity.class.getName(), ask.getComponent().getClassName());
            EndConfirmationActivity confirm = Robolectric.buildActivity(EndConfirmationActivity.class, ask).setup().get();
            shown(confirm, R.string.exit_confirm);
            if (answer == 0) confirm.onBackPressed();
            else click(confirm, answer);
            assertTrue(confirm.isFinishing());
            // Feeds the dialog's result code back to home by hand, because the two activities were
            // built separately.
            shadowOf(home).receiveResult(ask, shadowOf(confirm).getResultCode(), null);
            assertEquals(answer == R.string.exit, home.isFinishing());
        }
    }
}
