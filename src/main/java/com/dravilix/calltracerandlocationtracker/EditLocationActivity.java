/*
 * Shows one saved place on a map and lets the user give it a text label. onCreate reads latitude,
 * longitude, city and locationId from the launching intent's extras, shows the city, and asks the
 * MapView for its map. The map arrives later in onMapReady, where a marker is placed. onClickSave
 * writes the trimmed label into the stored record for locationId, passes it to updateLabelForCity
 * for the city, and then closes the screen. Each lifecycle callback is forwarded to the MapView,
 * and an interstitial is offered on opening, on Back and on Up.
 */
package com.dravilix.calltracerandlocationtracker;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.admob.InterstitialAdManager;
import com.dravilix.calltracerandlocationtracker.model.CallRecord;
import com.dravilix.calltracerandlocationtracker.database.DatabaseHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class EditLocationActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Receives every activity lifecycle call below, as a Maps SDK MapView needs in order to work
     * with its host activity.
     */
    private MapView mapView;

    private EditText addressEditText;

    private String city;

    /**
     * Stays 0.0 when the intent has no extras, which puts the marker at 0,0.
     */
    private double latitude;
    private double longitude;

    /**
     * Id of the stored record to relabel. It stays 0 when the intent carries no extras.
     */
    private int locationId;


    private void initToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
    }


    /**
     * Runs after getMapAsync delivers the map, so latitude, longitude and city have already been
     * set in onCreate. The camera jumps to the marker at zoom 15 without animating.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        LatLng latLng = new LatLng(latitude, longitude);
        MarkerOptions marker = new MarkerOptions();
        marker.position(latLng);
        marker.title(city);

        map.addMarker(marker);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0F));
    }

    @Override
    public void onBackPressed() {
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
        super.onBackPressed();
    }


    public void onClickCancel(View view) {
        finish();
    }


    public void onClickSave(View view) {
        // Empty or blank input shows a toast and keeps the screen open. The record and
        // updateLabelForCity both get the trimmed text.
        String caption = addressEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(caption)) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);

            CallRecord record = databaseHelper.getLocation(locationId);

            // When no record is found, the row update is skipped, but updateLabelForCity still
            // runs and the screen still closes.
            if (record != null) {
                record.setAddressLabel(caption);
                // Updates the row in table FamilyTracker whose id equals locationId. The log shows
                // the helper's return value.
                Log.e("robin", "update id " + databaseHelper.update("FamilyTracker", record, "id = " + locationId, null));
            }
            databaseHelper.updateLabelForCity(city, caption);
            finish();
        } else {
            Toast.makeText(this, R.string.txt_pls_enter_location, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_location);
        initToolbar();


        mapView = (MapView) findViewById(R.id.map_view);
        // MapView gets onCreate with the saved state before its map is requested below.
        mapView.onCreate(savedInstanceState);

        // Missing extras leave the defaults: 0.0 coordinates, a null city and id 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            latitude = getIntent().getExtras().getDouble("latitude");
            longitude = getIntent().getExtras().getDouble("longitude");
            city = getIntent().getExtras().getString("city");
            locationId = getIntent().getExtras().getInt("locationId");
        }
        Log.e("robin", "location id " + locationId);
        ((TextView) findViewById(R.id.textView_address)).setText(city);
        addressEditText = (EditText) findViewById(R.id.editText_address_label);
        // onMapReady is called back later, so it reads fields that are already set above.
        mapView.getMapAsync(this);


        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
    }

    /**
     * Each lifecycle override here forwards to the MapView after calling super, so the map starts,
     * resumes, pauses, stops and is released along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up shows a ready interstitial and closes the screen, and the item is still passed to
        // super.
        if (item.getItemId() == android.R.id.home) {
            if (InterstitialAdManager.isAdReady(getApplication())) {
                InterstitialAdManager.showAd();
            }
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }
}
