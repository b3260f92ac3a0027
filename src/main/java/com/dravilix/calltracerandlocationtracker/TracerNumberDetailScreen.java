/*
 * Shows details for one phone number passed in the launching intent: name, number, location text
 * and contact photo, with a menu action that opens the dialer and a button that opens the map.
 * onCreate inflates the layout before setupToolbar and loadContactDetails, because both look up
 * views from it. loadContactDetails fills the views from synchronous lookups and also starts
 * LookupTask, whose result lands in contactInfo. launchFullScreenMapScreen reads that field, so
 * the map opens only after the background lookup has returned a non-null result. Back navigation
 * returns to the home screen for notification launches; otherwise it may show an interstitial
 * first.
 */
package com.dravilix.calltracerandlocationtracker;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.ads.admob.InterstitialAdManager;
import app.ads.admob.NativeAdManager;

import com.dravilix.calltracerandlocationtracker.lookup.CallInfo;
import com.dravilix.calltracerandlocationtracker.lookup.ContactLookup;
import com.dravilix.calltracerandlocationtracker.lookup.PhoneNumberLookup;

public class TracerNumberDetailScreen extends AppCompatActivity {

    private Uri photoUri;
    private ImageView callerImage;
    private TextView nameView;
    private String contactName;
    private TextView numberView;
    private String phoneNumber;
    private TextView locationView;
    /**
     * Set only by LookupTask when its lookup returns non-null; until then it stays null and the
     * map launcher does nothing.
     */
    private CallInfo contactInfo;
    private String contactLocation;
    private ImageLoader imageLoader;

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
     * Uri.encode escapes characters such as '#' that would otherwise be read as URI syntax. An
     * empty or null number shows a toast instead.
     */
    private void dialNumber(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            Toast.makeText(this, R.string.contact_has_no_number, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(charSequence.toString())));
        startActivity(intent);
    }

    private void loadContactDetails() {
        // Without extras there is nothing to show, so the screen closes itself.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Intent intent = getIntent();
            imageLoader = ImageLoader.getInstance();
            contactName = intent.getExtras().getString("textviewContactName");
            phoneNumber = intent.getExtras().getString("phoneNumber");
            contactLocation = intent.getExtras().getString("contactLocation");
            callerImage = (ImageView) findViewById(R.id.imgViewCaller);
            nameView = (TextView) findViewById(R.id.textContactName);
            numberView = (TextView) findViewById(R.id.textContactNumber);
            locationView = (TextView) findViewById(R.id.textContactLocation);
            // Runs in the background alongside the synchronous lookups below; its result feeds
            // only the map button.
            new LookupTask().execute(phoneNumber);
            // The name falls back to a contacts lookup when the extra is missing or equals the
            // localized "unknown" text. A non-null name from resolveNumber below still takes
            // precedence over both.
            if (TextUtils.isEmpty(contactName) || contactName.equals(getString(R.string.unknown))) {
                contactName = ContactLookup.getDisplayNameByNumber(getBaseContext(), phoneNumber);
            }
            photoUri = ContactLookup.getPhotoUriByNumber(this, phoneNumber);
            if (photoUri != null) {
                try {
                    // A failed image load is swallowed, leaving the image view as laid out.
                    imageLoader.displayImage(photoUri.toString(), callerImage);
                } catch (Exception ignored) {
                }
            } else {
                callerImage.setImageResource(R.drawable.ic_contact_nopicture);
            }
            CallInfo callInfo = PhoneNumberLookup.resolveNumber(this, phoneNumber);
            if (callInfo != null) {
                if (callInfo.getContactName() != null) {
                    contactName = callInfo.getContactName();
                }
            }
            // The location extra read above is replaced in every case: by the telecom circle when
            // known, otherwise by the "unknown" text. A carrier name is then appended on a new
            // line, so circle "X" with carrier "Y" shows "X\nY", and no circle with carrier "Y"
            // shows the unknown text followed by "Y".
            if (callInfo != null && callInfo.getTelCircle() != null) {
                contactLocation = callInfo.getTelCircle();
            } else {
                contactLocation = getString(R.string.unknown);
            }
            if (callInfo != null && callInfo.getCarrierName() != null) {
                contactLocation = contactLocation + "\n" + callInfo.getCarrierName();
            }
            locationView.setText(contactLocation);
            nameView.setText(TextUtils.isEmpty(contactName) ? getString(R.string.unknown) : contactName);
            numberView.setText(phoneNumber);
        } else {
            finish();
        }
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle(getResources().getString(R.string.contact_details));
    }

    /**
     * Spaces are stripped and written back to phoneNumber, so the map intent later sends the
     * compacted number. A "-1" value is treated as no number and is ignored without a toast.
     */
    public void callContact() {
        phoneNumber = phoneNumber.replaceAll(" ", "");
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.equals("-1", phoneNumber)) {
            return;
        }
        dialNumber(phoneNumber);
    }

    public void launchFullScreenMapScreen(View view) {
        // Needs the LookupTask result; a tap before that result arrives does nothing.
        if (contactInfo != null) {
            Intent intent = new Intent(this, LocationTrackerMapScreen.class);
            intent.putExtra("latitude", contactInfo.getLat());
            intent.putExtra("longitude", contactInfo.getLon());
            intent.putExtra("city", contactLocation);
            if (contactName != null) {
                intent.putExtra("name", contactName);
            }
            if (phoneNumber != null) {
                intent.putExtra("number", phoneNumber);
            }
            if (photoUri != null) {
                intent.putExtra("photo", photoUri.toString());
            }
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // A notification launch may have no screen beneath it, so back opens the home screen
        // instead and skips the interstitial.
        if (intent != null && intent.getBooleanExtra("isFromNotif", false)) {
            startActivity(new Intent(this, TracerHomeScreen.class));
            finish();
            return;
        }
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tracer_number_detail);
        setupToolbar();
        // loadContactDetails may call finish(), but the ad setup below still runs in this call.
        loadContactDetails();
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adViewBottom);
        NativeAdManager.showPendingAd(frameLayout, this);
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.caller_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_call_contact) {
            callContact();
        } else if (menuItem.getItemId() == android.R.id.home) {
            // Sends the toolbar up arrow through the same back logic, including the notification
            // case.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private class LookupTask extends AsyncTask<String, String, CallInfo> {
        @Override
        protected CallInfo doInBackground(String... strings) {
            // Uses only the first argument; execute is called with a single number.
            return PhoneNumberLookup.resolveSimpleNumber(strings[0], TracerNumberDetailScreen.this);
        }

        @Override
        protected void onPostExecute(CallInfo callInfo) {
            if (callInfo != null) {
                contactInfo = callInfo;
            }
            super.onPostExecute(callInfo);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
