/*
 * Asks for fine location and activity recognition, then makes sure device location is switched on
 * before opening the location track list. Both buttons call requestLocationPermissions with code
 * 145. Two paths share the same ending: the already-granted path in requestLocationPermissions and
 * the result path in onRequestPermissionsResult. If location is enabled, finishWithLocation runs
 * and the screen closes; otherwise pendingLocationSettings is set and a GPS settings dialog is
 * shown. onResume completes that pending case once location is on. A denial swaps the allow layout
 * for the deny layout, whose button asks again.
 */
package com.dravilix.calltracerandlocationtracker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.admob.InterstitialAdManager;
import app.ads.admob.NativeAdManager;

import com.google.android.material.snackbar.Snackbar;
import com.dravilix.calltracerandlocationtracker.gpstracker.GpsUtils;
import com.dravilix.calltracerandlocationtracker.lookup.AppPreferences;
import com.dravilix.calltracerandlocationtracker.lookup.PermissionUtil;

public class PermissionLocationActivity extends AppCompatActivity {

    private TextView denyText;
    private LinearLayout denyLayout,allowLayout;
    /**
     * True between showing the GPS settings dialog and the first resume that finds location
     * enabled; while it stays true, every resume repeats the check.
     */
    private boolean pendingLocationSettings = false;


    /**
     * Both permissions must be granted to skip the request; if either is missing, both are
     * requested together, behind a snackbar OK action when the platform asks for a rationale for
     * either one.
     */
    private void requestLocationPermissions(final int requestCode){
        if( ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED){
            if (requestCode == 145) {
                if (GpsUtils.isLocationEnabled(getBaseContext())) {
                    finishWithLocation();
                    finish();
                } else {
                    pendingLocationSettings = true;
                    GpsUtils.showGpsSettingsDialog(this);
                }
            }
        }else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACTIVITY_RECOGNITION)) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(PermissionLocationActivity.this, new String[]{
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACTIVITY_RECOGNITION
                                },
                                requestCode);
                    }
                });
                snackbar.show();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACTIVITY_RECOGNITION
                            },
                            requestCode);
                }
            }
        }
    }



    @Override
    public void onBackPressed() {
        if(InterstitialAdManager.isAdReady(getApplication()))
            InterstitialAdManager.showAd();
        super.onBackPressed();
    }

    public void onClickAllowPermission(View view) {
        requestLocationPermissions(145);
    }

    /**
     * Issues the request again and switches back to the allow layout, so a second denial in
     * onRequestPermissionsResult flips it to the deny layout once more.
     */
    public void onClickDenyPermission(View view) {
        requestLocationPermissions(145);
        allowLayout.setVisibility(View.VISIBLE);
        denyLayout.setVisibility(View.GONE);
    }


    /**
     * Closes without showing an ad, unlike back and the home button.
     */
    public void onClickNoThanks(View view) {
         finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_permission);
        denyLayout = (LinearLayout) findViewById(R.id.layoutDeny);
        allowLayout = (LinearLayout) findViewById(R.id.layoutAllow);
        denyText = (TextView) findViewById(R.id.textview_deny);
        denyText.setText(String.format(getString(R.string.location_deny_permission),getString(R.string.txt_location_tracker)));
        // Starts on the allow layout; the deny layout appears only after a refused request.
        allowLayout.setVisibility(View.VISIBLE);
        denyLayout.setVisibility(View.GONE);
        NativeAdManager.showPendingAd((FrameLayout) findViewById(R.id.adViewBottom), this);
        if(InterstitialAdManager.isAdReady(getApplication()))
            InterstitialAdManager.showAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == android.R.id.home){
            if(InterstitialAdManager.isAdReady(getApplication()))
                InterstitialAdManager.showAd();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if(requestCode == 145 ){
            boolean permissionGranted = false;
            // Activity recognition became a runtime permission only in Android 10 (Q), so on older
            // releases location alone counts as granted here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                permissionGranted = (PermissionUtil.hasLocationPermission(PermissionLocationActivity.this) && PermissionUtil.hasActivityRecognitionPermission(PermissionLocationActivity.this));
            }else{
                permissionGranted = PermissionUtil.hasLocationPermission(PermissionLocationActivity.this);
            }
            // Example: if both permissions are granted but location services are off, the settings
            // dialog appears and pendingLocationSettings is set. The screen stays open until
            // onResume sees location on.
            if (permissionGranted) {
                if (GpsUtils.isLocationEnabled(getBaseContext())) {
                    finishWithLocation();
                    finish();
                }else{
                    pendingLocationSettings = true;
                    GpsUtils.showGpsSettingsDialog(this);
                }
            }else{
                allowLayout.setVisibility(View.GONE);
                denyLayout.setVisibility(View.VISIBLE);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onViewPrivacyProfile(View view) {
        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://privacy.example/policy.html" ) );
        startActivity( browse );
    }


    /**
     * The track list opens only when AppPreferences.isMapShown reports true after the show-map
     * flag has been stored; callers still finish this activity themselves.
     */
    private void finishWithLocation(){
        AppPreferences.setShowMap(this,true);
        if(AppPreferences.isMapShown(this)){
            PermissionUtil.openLocationTrackList(this);
        }
    }

    @Override
    protected void onResume() {
        // Handles the return from the GPS settings dialog; if location is still off, the flag
        // stays set and the screen remains, waiting for the next resume.
        if(pendingLocationSettings) {
            if (GpsUtils.isLocationEnabled(this)) {
                pendingLocationSettings = false;
                finishWithLocation();
                finish();
            }
        }
        super.onResume();
    }
}
