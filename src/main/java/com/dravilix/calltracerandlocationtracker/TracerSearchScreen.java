/*
 * Searches a typed phone number: a country label supplies the dial code, the number is prefixed
 * with it and resolved to a telecom circle, city and nearby cities, and a map button opens
 * LocationTrackerMapScreen for the result. onCreate runs setupViews first, since the listeners and
 * result views it sets up are used by every later search. It then derives countryDialCode from the
 * SIM or network country ISO through PhoneDatabase, falling back to a fixed United States label.
 * Both the editor action and the search button go through onSearchSubmitted, which stores callInfo
 * for the map button to read. Interstitials may show on create, on each search and on back.
 */
package com.dravilix.calltracerandlocationtracker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.admob.InterstitialAdManager;
import app.ads.admob.NativeAdManager;

import com.dravilix.calltracerandlocationtracker.database.PhoneDatabase;
import com.dravilix.calltracerandlocationtracker.lookup.CallInfo;
import com.dravilix.calltracerandlocationtracker.lookup.ContactLookup;
import com.dravilix.calltracerandlocationtracker.lookup.PhoneNumberLookup;

import java.util.Locale;

public class TracerSearchScreen extends AppCompatActivity {

    private ImageView searchButton;
    private EditText searchInput;
    /**
     * Set from the intent extra in onCreate but replaced by each submitted search; the intent
     * value is not searched on its own.
     */
    private String searchNumber;
    private Toolbar toolbar;
    /**
     * Holds the ISO code briefly in onCreate, then a country label whose parenthesized part is the
     * dial code.
     */
    private String countryDialCode;
    private Uri photoUri;
    private TextView numberView;
    private ImageView mapButton;
    /**
     * Last search result; null until a search runs and after a search with an empty label, in
     * which case the map uses the fallback coordinates.
     */
    private CallInfo callInfo;
    private TextView cityView;
    private LinearLayout resultLayout;
    private TextView nearbyView;

    /**
     * Prefers the SIM's country ISO, then the network's, returning it lowercased. A CDMA phone
     * without a SIM ISO gets null because the network ISO is not consulted for it, and any
     * exception also gives null.
     */
    public static String getCountryCode(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryIso = telephonyManager.getSimCountryIso();
            if (simCountryIso != null && simCountryIso.length() >= 2) {
                return simCountryIso.toLowerCase(Locale.US);
            }
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                return null;
            }
            String networkCountryIso = telephonyManager.getNetworkCountryIso();
            if (networkCountryIso == null || networkCountryIso.length() < 2) {
                return null;
            }
            return networkCountryIso.toLowerCase(Locale.US);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * countryLabel is a country label holding the dial code in parentheses; typedNumber is the typed number.
     * Example: "United States (+1)" and "5551234567" give "+15551234567". An input longer than 10
     * characters that starts with "1" loses that digit, so "15551234567" also gives
     * "+15551234567".
     */
    private void showSearchResult(String countryLabel, String typedNumber) {
        String fullNumber;
        // matches("") is true only for an empty label, which skips to the toast at the end.
        if (!countryLabel.matches("")) {
            // Dial code is the text inside the parentheses, e.g. "+1"
            String dialCode = countryLabel.substring(countryLabel.indexOf("(") + 1, countryLabel.indexOf(")"));
            // Inputs of ten characters or fewer are used as typed; longer ones lose a leading "1",
            // and any other longer input is used whole.
            if (!TextUtils.isEmpty(typedNumber) && typedNumber.length() <= 10) {
                fullNumber = dialCode.concat(typedNumber.trim());
            } else if (typedNumber.startsWith("1")) {
                fullNumber = dialCode.concat(typedNumber.substring(1, typedNumber.length()).trim());
            } else {
                fullNumber = dialCode.concat(typedNumber.trim());
            }
            // A prefixed number shorter than ten characters counts as invalid: "+1" plus "555123"
            // is eight characters, so the result area hides and a toast asks for valid digits.
            if (fullNumber == null || fullNumber.length() < 10) {
                this.resultLayout.setVisibility(View.GONE);
                Toast.makeText(this, R.string.txt_valid_digits, Toast.LENGTH_SHORT).show();
                return;
            }
            this.resultLayout.setVisibility(View.VISIBLE);
            this.numberView.setText(fullNumber);
            this.callInfo = PhoneNumberLookup.resolveNumber(this, fullNumber);
            // Without a circle, the fixed United States string is shown in place of a location.
            if (!TextUtils.isEmpty(this.callInfo.getTelCircle())) {
                StringBuilder sb = new StringBuilder();
                sb.append(this.callInfo.getCity() != null ? this.callInfo.getCity() + " , " : "");
                sb.append(this.callInfo.getTelCircle());
                this.cityView.setText(sb.toString());
            } else {
                this.cityView.setText(R.string.united_states);
            }
            // Nearby cities show with their label when present; otherwise both are hidden.
            if (!TextUtils.isEmpty(this.callInfo.getMoreCities())) {
                String moreCities = this.callInfo.getMoreCities();
                this.nearbyView.setVisibility(View.VISIBLE);
                findViewById(R.id.textview_label_nearby).setVisibility(View.VISIBLE);
                this.nearbyView.setText(moreCities);
                return;
            }
            this.nearbyView.setText(R.string.united_states);
            this.nearbyView.setVisibility(View.GONE);
            findViewById(R.id.textview_label_nearby).setVisibility(View.GONE);
            return;
        }
        this.callInfo = null;
        Toast.makeText(this, R.string.enter_the_valid_number, Toast.LENGTH_SHORT).show();
    }

    private void setupViews() {
        this.toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.resultLayout = (LinearLayout) findViewById(R.id.linearlayout_search_result);
        this.numberView = (TextView) findViewById(R.id.textView_number);
        this.mapButton = (ImageView) findViewById(R.id.imageView_map_view);
        this.cityView = (TextView) findViewById(R.id.textview_main_city);
        this.nearbyView = (TextView) findViewById(R.id.textview_nearby);
        this.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cityText;
                // The map text is "City,Circle" or the circle alone, or the unknown text when
                // there is no result or no circle.
                if (TracerSearchScreen.this.callInfo == null || TextUtils.isEmpty(TracerSearchScreen.this.callInfo.getTelCircle())) {
                    cityText = TracerSearchScreen.this.getString(R.string.unknown);
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append(TracerSearchScreen.this.callInfo.getCity() != null ? TracerSearchScreen.this.callInfo.getCity() + "," : "");
                    sb.append(TracerSearchScreen.this.callInfo.getTelCircle());
                    cityText = sb.toString();
                }
                Intent intent = new Intent(TracerSearchScreen.this, LocationTrackerMapScreen.class);
                // A latitude of exactly 0.0 is also treated as no location.
                if (TracerSearchScreen.this.callInfo == null || TracerSearchScreen.this.callInfo.getLat() == 0.0d) {
                    // Fallback coordinates when no location is known
                    intent.putExtra("latitude", 37.0d);
                    intent.putExtra("longitude", -95.7d);
                    intent.putExtra("city", cityText);
                } else {
                    intent.putExtra("latitude", TracerSearchScreen.this.callInfo.getLat());
                    intent.putExtra("longitude", TracerSearchScreen.this.callInfo.getLon());
                    intent.putExtra("city", cityText);
                }
                if (TracerSearchScreen.this.callInfo != null && TracerSearchScreen.this.callInfo.getContactName() != null) {
                    intent.putExtra("name", TracerSearchScreen.this.callInfo.getContactName());
                }
                if (TracerSearchScreen.this.callInfo != null && TracerSearchScreen.this.callInfo.getNumber() != null) {
                    intent.putExtra("number", TracerSearchScreen.this.callInfo.getNumber());
                    // The photo is looked up only when the result carries a number; otherwise
                    // photoUri keeps any value from an earlier tap.
                    TracerSearchScreen.this.photoUri = ContactLookup.getPhotoUriByNumber(TracerSearchScreen.this, TracerSearchScreen.this.callInfo.getNumber());
                }
                if (TracerSearchScreen.this.photoUri != null) {
                    intent.putExtra("photo", TracerSearchScreen.this.photoUri.toString());
                }
                TracerSearchScreen.this.startActivity(intent);
            }
        });
        this.searchInput = (EditText) findViewById(R.id.edittext);
        this.searchInput.setHint(R.string.hint_enter_phone);
        this.searchInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Every editor action, even on an empty field, reaches onSearchSubmitted, whose
                // empty check skips the lookup but still allows an interstitial.
                TracerSearchScreen.this.onSearchSubmitted(textView.getText().toString());
                if (TracerSearchScreen.this.searchInput != null) {
                    ((InputMethodManager) TracerSearchScreen.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TracerSearchScreen.this.searchInput.getWindowToken(), 0);
                }
                return true;
            }
        });
        this.searchButton = (ImageView) findViewById(R.id.btn_search);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button ignores an empty field entirely, so no search runs and no ad is
                // shown.
                if (!TextUtils.isEmpty(TracerSearchScreen.this.searchInput.getText().toString())) {
                    TracerSearchScreen.this.onSearchSubmitted(TracerSearchScreen.this.searchInput.getText().toString());
                    if (TracerSearchScreen.this.searchInput != null) {
                        ((InputMethodManager) TracerSearchScreen.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(TracerSearchScreen.this.searchInput.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    private void onSearchSubmitted(String number) {
        this.searchNumber = number;
        if (!TextUtils.isEmpty(this.searchNumber)) {
            showSearchResult(this.countryDialCode, this.searchNumber);
        }
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
    }

    @Override
    public void onBackPressed() {
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tracer_search);
        setupViews();
        // Keeps the keyboard hidden on entry until the field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.searchNumber = getIntent().getStringExtra("number");
        this.countryDialCode = getCountryCode(this);
        if (this.countryDialCode != null) {
            // The ISO code is swapped for the database's country entry; a null entry, or no ISO at
            // all, falls back to the default label.
            this.countryDialCode = PhoneDatabase.getInstance(this).findCountryByIso(this.countryDialCode);
            if (this.countryDialCode != null) {
                try {
                    // Keep the text after the first double quote, dropping the last character
                    this.countryDialCode = this.countryDialCode.substring(this.countryDialCode.indexOf('"') + 1, this.countryDialCode.length() - 1);
                } catch (Exception ignored) {
                    this.countryDialCode = "United States (+1)";
                }
            } else {
                this.countryDialCode = "United States (+1)";
            }
        } else {
            this.countryDialCode = "United States (+1)";
        }
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.adViewBottom);
        NativeAdManager.showPendingAd(frameLayout, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow uses the back logic, including its interstitial.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
