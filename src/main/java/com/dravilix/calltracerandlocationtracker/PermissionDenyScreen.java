/*
 * Prompts for the phone-state permission and closes itself once the permission is held. Both
 * buttons call requestPhonePermission with request code 145. That call either asks directly, shows
 * a snackbar whose OK action asks, or finishes if the permission is already granted.
 * onRequestPermissionsResult then rechecks the permission and either finishes or shows a snackbar
 * that opens the app's system settings page through launchAppSettings. onResume repeats the check,
 * so coming back from settings with the permission granted also closes the screen. Interstitial
 * ads are shown on creation, on back and on "no thanks" whenever one is ready.
 */
package com.dravilix.calltracerandlocationtracker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import com.dravilix.calltracerandlocationtracker.lookup.PermissionUtil;

public class PermissionDenyScreen  extends AppCompatActivity {

    private TextView denyText;
    private LinearLayout denyLayout;

    /**
     * Opens the system details page for this app's own package, where the user can grant
     * permissions by hand. The result arrives under request code 111, which onActivityResult only
     * passes to the superclass, so onResume's recheck is what reacts to the change.
     */
    public static void launchAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 111);
    }


    /**
     * Has three outcomes. If the permission is already granted and the code is 145, the screen
     * finishes. If the platform says a rationale is due, the request waits behind a snackbar's OK
     * action. Otherwise the system dialog is shown at once, and its result comes back through
     * onRequestPermissionsResult with the same code.
     */
    private void requestPhonePermission(final int requestCode){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.ok,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions(PermissionDenyScreen.this,new String[]{
                                            Manifest.permission.READ_PHONE_STATE
                                    },
                                    requestCode);
                        }
                    });
                    snackbar.show();
                }else{
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{
                                        Manifest.permission.READ_PHONE_STATE
                                },
                                requestCode);
                    }
                }
            }else{
                if (requestCode == 145) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The decision uses a fresh PermissionUtil check rather than grantResults; a denial keeps
        // the screen open with an indefinite snackbar whose action opens the app settings page.
        if(requestCode == 145 ){
            boolean permissionGranted = PermissionUtil.hasPhoneStatePermission(PermissionDenyScreen.this);
            if(permissionGranted){
                this.finish();
            }else{
                Snackbar snackbar = Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.goToPermissionSetting,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchAppSettings(PermissionDenyScreen.this);
                    }
                });
                snackbar.show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if(InterstitialAdManager.isAdReady(getApplication()))
            InterstitialAdManager.showAd();
        super.onBackPressed();
    }

    public void onClickAllowPermission(View view) {
        requestPhonePermission(145);
    }

    /**
     * Performs the same request as the allow button.
     */
    public void onClickDenyPermission(View view) {
        requestPhonePermission(145);
    }


    /**
     * Reports RESULT_CANCELED to the caller before closing, without requesting anything.
     */
    public void onClickNoThanks(View view) {
        if(InterstitialAdManager.isAdReady(getApplication()))
            InterstitialAdManager.showAd();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_deny_screen);
        denyLayout = (LinearLayout) findViewById(R.id.layoutDeny);
        denyText = (TextView) findViewById(R.id.textview_deny);
        denyText.setText(String.format(getString(R.string.callstate_deny_permission), getString(R.string.title_call_tracer)));
        denyLayout.setVisibility(View.VISIBLE);
        NativeAdManager.showPendingAd((FrameLayout) findViewById(R.id.adViewBottom), this);
        if(InterstitialAdManager.isAdReady(getApplication()))
            InterstitialAdManager.showAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including after launchAppSettings, so granting
        // the permission in system settings closes this screen without further taps.
        boolean permissionGranted = PermissionUtil.hasPhoneStatePermission(PermissionDenyScreen.this);
        if(permissionGranted){
            this.finish();
        }
    }
}
