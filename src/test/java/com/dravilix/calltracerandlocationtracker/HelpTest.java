/*
 * One Robolectric walk through the help hub: it opens home, follows the help button, then checks
 * each help page, the privacy link, the share chooser and Up. The page helper repeats the same
 * open, check and close steps for each page. Every started intent is read back with
 * getNextStartedActivity in the order the clicks made it.
 */
package com.dravilix.calltracerandlocationtracker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static com.dravilix.calltracerandlocationtracker.Screens.click;
import static com.dravilix.calltracerandlocationtracker.Screens.opened;
import static com.dravilix.calltracerandlocationtracker.Screens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: the help hub opens both help pages, the privacy policy and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpPagesOpenAndThePrivacyLinkAndShareLeaveTheApp() {
        // With READ_PHONE_STATE granted, the home screen starts without opening its
        // permission-denied screen first, so the next activity it starts is the help hub.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TracerHomeScreen home = Robolectric.buildActivity(TracerHomeScreen.class).setup().get();
        click(home, R.string.home_help);
        HelpHomeScreen help = Robolectric.buildActivity(HelpHomeScreen.class, opened(home, HelpHomeScreen.class)).setup().get();

        page(help, R.string.help_call_tracer, HelpCallTracer.class, R.string.help_call_tracer_text);
        page(help, R.string.help_location_tracker, HelpLocationTracker.class, R.string.help_location_tracker_text);

        click(help, R.string.privacy_policy);
        Intent privacy = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the scheme is checked, so the policy address can change without breaking the test.
        assertEquals("https", privacy.getData().getScheme());

        click(help, R.string.share_app);
        Intent share = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real ACTION_SEND in EXTRA_INTENT, and its text must carry the
        // package name used in the store link.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(help.getPackageName()));

        // android.R.id.home is the Up arrow, and it must finish the screen.
        help.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(help.isFinishing());
    }

    /** Opens a help page from its button; it shows its text, and Up closes it. */
    private void page(HelpHomeScreen help, int button, Class<? extends Activity> screen, int text) {
        click(help, button);
        Activity page = Robolectric.buildActivity(screen, opened(help, screen)).setup().get();
        shown(page, text);
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());
    }
}
