/*
 * Main menu of the app. It checks the phone state permission, and if a notification passed a
 * screen_type it jumps to that feature. Otherwise it waits for one of the onClick handlers the
 * layout calls. Contacts and location history go through their permission screens until the
 * permission is granted. Back does not close it directly: it asks a confirmation screen for a
 * result, and onActivityResult closes only on RESULT_OK.
 */
package com.dravilix.calltracerandlocationtracker;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dravilix.calltracerandlocationtracker.lookup.PermissionUtil;
import com.dravilix.calltracerandlocationtracker.lookup.ScreenType;

/**
 * Hub that opens every feature, each through its permission screen while its permission is
 * missing. A notification's screen_type, passed on by the splash, opens that feature at once.
 */
public class TracerHomeScreen extends AppCompatActivity {

    /**
     * Request code that ties the confirmation screen's result back to onBackPressed.
     */
    private static final int REQUEST_EXIT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracer_home);
        // A non-null state means the activity is being recreated, for example after rotation, so
        // the permission screen and the notification's feature were already opened once and are
        // not opened again.
        if (savedInstanceState != null) return;
        // Nothing returns after this start, so a screen_type below still opens its feature.
        if (!PermissionUtil.hasPhoneStatePermission(this)) {
            startActivity(new Intent(this, PermissionDenyScreen.class));
        }
        // Absent extras give null and false, so a plain launch matches neither branch and stays on
        // the menu.
        String screenType = getIntent().getStringExtra("screen_type");
        boolean fromNotif = getIntent().getBooleanExtra("isFromNotif", false);
        if (ScreenType.NUMBER_SEARCH.toString().equals(screenType)) {
            // The handlers never read their View, so null is passed when calling them from code.
            onClickNumberSearch(null);
        } else if (ScreenType.PERSONAL_LOCATION_TRACKER.toString().equals(screenType)) {
            if (hasLocationPermissions()) {
                startActivity(new Intent(this, LocationTrackListScreen.class).putExtra("isFromNotif", fromNotif));
                // With isFromNotif the list's back opens a new home screen, so this one leaves.
                if (fromNotif) finish();
            } else {
                // Without the permissions this opens PermissionLocationActivity instead of the
                // list.
                onClickLocationHistory(null);
            }
        }
    }

    /** Fine location, and activity recognition where it is a runtime permission (Android 10+). */
    private boolean hasLocationPermissions() {
        // Fine location is checked first; below Q this check alone decides the result.
        return PermissionUtil.hasLocationPermission(this) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || PermissionUtil.hasActivityRecognitionPermission(this));
    }

    public void onClickNumberSearch(View view) {
        startActivity(new Intent(this, TracerSearchScreen.class));
    }

    public void onClickSpamCheck(View view) {
        startActivity(new Intent(this, SpamSearchScreen.class));
    }

    public void onClickContacts(View view) {
        // The contacts screen opens only once READ_CONTACTS is granted; until then the permission
        // screen opens.
        startActivity(new Intent(this, PermissionUtil.hasContactsPermission(this)
                ? TracerContactScreen.class : PermissionContactActivity.class));
    }

    public void onClickLocationHistory(View view) {
        if (hasLocationPermissions()) {
            PermissionUtil.openLocationTrackList(this);
        } else {
            startActivity(new Intent(this, PermissionLocationActivity.class));
        }
    }

    public void onClickStats(View view) {
        startActivity(new Intent(this, LocationStatsHomeActivity.class));
    }

    public void onClickSettings(View view) {
        startActivity(new Intent(this, TracerSettingMainScreen.class));
    }

    public void onClickHelp(View view) {
        startActivity(new Intent(this, HelpHomeScreen.class));
    }

    /** Back asks EndConfirmationActivity; only its exit (RESULT_OK) leaves. */
    @Override
    public void onBackPressed() {
        // super is not called, so back alone never closes the menu.
        startActivityForResult(new Intent(this, EndConfirmationActivity.class), REQUEST_EXIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the confirmation screen being backed out of, keeps the menu
        // open.
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) finish();
    }
}
