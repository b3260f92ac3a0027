/*
 * Explains why contacts access is needed and requests READ_CONTACTS, with wording chosen by three
 * intent flags for the robocall, business-spam and spam-area features. Once the permission is
 * granted, savePermissions turns on caller ID, known-contact notifications and each feature whose
 * flag is set. A grant from the system dialog then opens TracerContactScreen, while a permission
 * already held only closes the screen. A refusal swaps the allow layout for a deny layout, whose
 * button asks again.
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
import com.dravilix.calltracerandlocationtracker.lookup.PermissionUtil;
import com.dravilix.calltracerandlocationtracker.lookup.AppPreferences;

public class PermissionContactActivity extends AppCompatActivity {

    /**
     * Both onRequestPermissionsResult and the already-granted branch act only on this request
     * code.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 145;

    private TextView titleTextView, messageTextView;
    private TextView denyTextView;

    private LinearLayout allowLayout;
    private LinearLayout denyLayout;

    /**
     * Read from intent extras. Each true flag sets the screen text and the feature that
     * savePermissions enables.
     */
    private boolean fromRobo;
    private boolean fromBusiness;
    private boolean fromTopSpam;

    /**
     * Caller ID and known-contact notifications are always enabled; the three features follow
     * their flags, and more than one can be enabled.
     */
    private void savePermissions() {
        AppPreferences.setCallerIdEnabled(this, true);
        AppPreferences.setNotificationKnownEnabled(this, true);

        if (fromRobo) {
            AppPreferences.setRoboEnabled(this, true);
        }
        if (fromBusiness) {
            AppPreferences.setBusinessSpamEnabled(this, true);
        }
        if (fromTopSpam) {
            AppPreferences.setSpamAreaEnabled(this, true);
        }
    }

    /**
     * Does nothing below Honeycomb. Without the permission, it shows an indefinite Snackbar whose
     * OK action makes the request when the system says a rationale is due, and otherwise requests
     * at once; the answer arrives in onRequestPermissionsResult.
     */
    private void requestContactPermission(final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS)) {

                    // Show an expanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    final Snackbar snackbar = Snackbar.make
                            (findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request the permission
                            ActivityCompat.requestPermissions(PermissionContactActivity.this,
                                    new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                        }
                    });
                    snackbar.show();
                } else {

                    // No explanation needed, we can request the permission.

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
                    }

                }
            } else {
                // Contact permission is already granted.
                if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
                    // Permission already held: settings are saved and the screen closes without
                    // opening TracerContactScreen.
                    savePermissions();
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
        super.onBackPressed();
    }

    public void onClickAllowPermission(View view) {
        requestContactPermission(PERMISSIONS_REQUEST_READ_CONTACTS);
    }

    /**
     * Requests again and restores the allow layout. If the system denies without showing a dialog,
     * the result callback switches back to the deny layout.
     */
    public void onClickDenyPermission(View view) {
        requestContactPermission(PERMISSIONS_REQUEST_READ_CONTACTS);
        allowLayout.setVisibility(View.VISIBLE);
        denyLayout.setVisibility(View.GONE);
    }

    public void onClickNoThanks(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_permission);

        denyLayout = findViewById(R.id.layoutDeny);
        allowLayout = findViewById(R.id.layoutAllow);

        messageTextView = findViewById(R.id.text_view_permission_msg);
        titleTextView = findViewById(R.id.text_view_permission_title);

        denyTextView = findViewById(R.id.textview_deny);
        // The deny text is a format string filled with the app title.
        denyTextView.setText(String.format(getString(R.string.contact_deny_permission), getString(R.string.title_call_tracer)));

        allowLayout.setVisibility(View.VISIBLE);
        denyLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent != null) {
            fromRobo = intent.getBooleanExtra("isFromRobo", false);
            fromBusiness = intent.getBooleanExtra("isFromBusiness", false);
            fromTopSpam = intent.getBooleanExtra("isFromTopSpam", false);
        }

        // When more than one flag is set, later checks overwrite the text, so top spam beats
        // business, which beats robo.
        if (fromRobo) {
            titleTextView.setText(R.string.robocallers);
            messageTextView.setText(R.string.msg_permission_robo);
        }
        if (fromBusiness) {
            titleTextView.setText(R.string.business_spam);
            messageTextView.setText(R.string.msg_permission_business);
        }
        if (fromTopSpam) {
            titleTextView.setText(R.string.top_spam_area_codes);
            messageTextView.setText(R.string.msg_permission_top_spam);
        }

        NativeAdManager.showPendingAd((FrameLayout) findViewById(R.id.adViewBottom), this);

        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                if (InterstitialAdManager.isAdReady(getApplication())) {
                    InterstitialAdManager.showAd();
                }
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // Decides from the current permission state through PermissionUtil rather than
                // grantResults. An empty result from a cancelled request therefore shows the deny
                // layout unless access is already held.
                if (PermissionUtil.hasContactsPermission(this)) {
                    savePermissions();
                    startActivity(new Intent(this, TracerContactScreen.class));
                    finish();
                } else {
                    allowLayout.setVisibility(View.GONE);
                    denyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the privacy policy page in whatever app handles a VIEW intent for a web address.
     */
    public void onViewPrivacyProfile(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://policy.example/privacy-policy.html"));
        startActivity(intent);
    }
}
