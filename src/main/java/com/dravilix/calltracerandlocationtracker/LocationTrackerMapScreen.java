/*
 * Shows one Google Maps marker for a latitude, longitude and city title passed as intent extras.
 * The MapView is not owned by a fragment, so each activity lifecycle method forwards to it, from
 * onCreate through onDestroy. onMapReady runs after getMapAsync and uses the values read in
 * onCreate.
 */
package com.dravilix.calltracerandlocationtracker;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.admob.InterstitialAdManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationTrackerMapScreen extends AppCompatActivity implements OnMapReadyCallback {
    private MapView mapView;
    /**
     * If the extras are missing, latitude and longitude stay 0.0 and city stays null, so the
     * marker lands at 0,0 with no title.
     */
    private double latitude;
    private double longitude;
    private String city;

    private void setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setTitle(getResources().getString(R.string.lable_loc_screen));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        final LatLng currentPos = new LatLng(latitude, longitude);
        MarkerOptions markerOptions = new MarkerOptions().position(currentPos).title(city);

        googleMap.addMarker(markerOptions);

        // Maps zoom 15; higher numbers zoom closer.
        final float zoomLevel = 15;

        // moveCamera jumps straight to the position with no animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPos, zoomLevel));
    }

    @Override
    public void onBackPressed() {
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_tracker_map);

        setupToolbar();

        mapView = findViewById(R.id.map_view);
        // MapView needs the saved-state bundle forwarded in onCreate before any other call.
        mapView.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null) {
            latitude = getIntent().getExtras().getDouble("latitude");
            longitude = getIntent().getExtras().getDouble("longitude");
            city = getIntent().getExtras().getString("city");
        }
        // Requested after the extras are read; the map callback arrives later on the main thread.
        mapView.getMapAsync(this);

        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes directly instead of calling onBackPressed, so only one interstitial can
                // be offered.
                if (InterstitialAdManager.isAdReady(getApplication())) {
                    InterstitialAdManager.showAd();
                }
                finish();
                break;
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
