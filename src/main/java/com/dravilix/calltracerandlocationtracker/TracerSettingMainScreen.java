/*
 * Gates the tracker settings screen behind fine location permission and device location being on,
 * and shows ads along the way. A tap goes through onClickLocationTrackerSettings and
 * requestLocationPermission, and then either straight to TracerLocationTrackerSettingActivity or
 * through the system permission dialog to onRequestPermissionsResult. After a grant with location
 * off, the GPS settings dialog is shown and onResume completes the step once location is on. Two
 * fields carry state between these callbacks: pendingSnackbar is the visible prompt to dismiss,
 * and awaitingSettingsReturn marks a detour to location settings.
 */
package com.dravilix.calltracerandlocationtracker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import app.ads.admob.InterstitialAdManager;
import app.ads.admob.NativeAdManager;
import com.dravilix.calltracerandlocationtracker.gpstracker.GpsUtils;
import com.dravilix.calltracerandlocationtracker.lookup.AppPreferences;
import com.dravilix.calltracerandlocationtracker.lookup.PermissionUtil;

public class TracerSettingMainScreen extends AppCompatActivity {

    /**
     * The most recent indefinite snackbar; it is replaced on each new prompt and dismissed once
     * permission is seen as granted.
     */
    private Snackbar pendingSnackbar;
    /**
     * Set only when permission was granted but location was off; onResume consumes it once.
     */
    private boolean awaitingSettingsReturn;

    private boolean hasLocationPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The whole effect here is setting the show-map preference to true.
     */
    private void startLocationService() {
        AppPreferences.setShowMap(this, true);
    }

    private void openAppSettings(Activity activity) {
        // The "package" scheme plus this app's package name forms the URI that opens this app's
        // details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private void openTrackerSettings() {
        startActivity(new Intent(TracerSettingMainScreen.this, TracerLocationTrackerSettingActivity.class));
    }

    @Override
    public void onBackPressed() {
        // The interstitial is shown only when one is ready; back navigation goes on either way.
        if (InterstitialAdManager.isAdReady(getApplication())) InterstitialAdManager.showAd();
        super.onBackPressed();
    }

    /**
     *
     * request Location Permission
     *
     */
    private void requestLocationPermission(final int requestCode) {
        // Three outcomes: show a rationale snackbar whose OK action requests the permission,
        // request the permission directly, or, if it is already held, open the settings screen.
        if (androidx.core.content.ContextCompat.checkSelfPermission(TracerSettingMainScreen.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                pendingSnackbar = Snackbar.make(findViewById(R.id.rootLayout),
                        R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                pendingSnackbar.setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(TracerSettingMainScreen.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
                    }
                });
                if (pendingSnackbar != null) pendingSnackbar.show();
            } else if (androidx.core.content.ContextCompat.checkSelfPermission(TracerSettingMainScreen.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(TracerSettingMainScreen.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            }
        } else if (requestCode == 124) {
            // already granted
            openTrackerSettings();
        }
    }

    /**
     * Only when PermissionUtil reports the permission as held and GpsUtils reports location on
     * does the flow reach requestLocationPermission(124); every other case opens
     * PermissionLocationActivity.
     */
    public void onClickLocationTrackerSettings(View v) {
        if (PermissionUtil.hasLocationPermission(this)) {
            if (GpsUtils.isLocationEnabled(getBaseContext())) {
                requestLocationPermission(124);
            } else {
                startActivity(new Intent(this, PermissionLocationActivity.class));
            }
        } else {
            startActivity(new Intent(this, PermissionLocationActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_setting_main);

        Toolbar mToolBar = findViewById(R.id.actionbar);
        setSupportActionBar(mToolBar);
        // Not null here because the toolbar was just installed as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FrameLayout flBottom = findViewById(R.id.adViewBottom);
        // A native ad fills the bottom frame, and an interstitial is shown on entry if one is
        // ready.
        NativeAdManager.showPendingAd(flBottom, TracerSettingMainScreen.this);
        if (InterstitialAdManager.isAdReady(getApplication())) InterstitialAdManager.showAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button goes through onBackPressed, so it gets the same interstitial check as the
        // system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check requestCode of your request
        if (requestCode == 124) {
            // The result is read from the permission check itself rather than from grantResults.
            if (hasLocationPermission()) {
                if (pendingSnackbar != null && pendingSnackbar.isShown()) {
                    pendingSnackbar.dismiss();
                }
                if (GpsUtils.isLocationEnabled(getBaseContext())) {
                    startLocationService();
                    openTrackerSettings();
                } else {
                    // The flag is set before the dialog opens so that onResume, after the user
                    // returns from location settings, can finish the start.
                    awaitingSettingsReturn = true;
                    GpsUtils.showGpsSettingsDialog(this);
                }

            } else {

                // On denial the snackbar action opens this app's settings page instead of asking
                // again.
                pendingSnackbar = Snackbar.make(findViewById(R.id.rootLayout), R.string.all_permissions_not_granted,
                        Snackbar.LENGTH_INDEFINITE);
                pendingSnackbar.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings(TracerSettingMainScreen.this);
                    }

                });
                if (pendingSnackbar != null) pendingSnackbar.show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the case where the permission was granted in app settings while this screen was
        // in the background.
        if (hasLocationPermission()) {
            if (pendingSnackbar != null && pendingSnackbar.isShown()) {
                pendingSnackbar.dismiss();
            }
        }
        // The flag is cleared first, so later resumes do not repeat this; this path sets the
        // preference but does not open the tracker settings screen.
        if (awaitingSettingsReturn && GpsUtils.isLocationEnabled(this)) {
            awaitingSettingsReturn = false;
            startLocationService();
        }
    }
}
