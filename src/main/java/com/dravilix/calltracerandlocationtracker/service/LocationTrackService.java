/*
 * Runs as a started service that connects a GoogleApiClient in onCreate, asks for high-accuracy
 * fixes once connected, and turns each accepted fix into a FamilyTracker row. bestLocation is the
 * only state kept between callbacks: LocationFilter compares each new fix with it, and only fixes
 * that pass replace it and get stored. The same fix also updates the last latitude, longitude and
 * time in TrackerPreferences, and onDestroy stops the updates and disconnects.
 */
package com.dravilix.calltracerandlocationtracker.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.database.DatabaseHelper;
import com.dravilix.calltracerandlocationtracker.location.AppConstants;
import com.dravilix.calltracerandlocationtracker.location.LocationFilter;
import com.dravilix.calltracerandlocationtracker.location.LocationTracker;
import com.dravilix.calltracerandlocationtracker.location.TrackerPreferences;
import com.dravilix.calltracerandlocationtracker.model.CallRecord;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * While running, receives fused location fixes and stores each better one as a FamilyTracker row,
 * tagged with the user's last recognised activity. The address is looked up later by the screens.
 */
public class LocationTrackService extends Service implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    private GoogleApiClient apiClient;
    /**
     * Null until the first accepted fix; it lives only as long as this service instance, so a
     * restart compares from scratch.
     */
    private Location bestLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        // Starts activity recognition, which keeps the last user activity up to date.
        new LocationTracker(this);
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        // Connecting is asynchronous, so updates are requested only in onConnected.
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        LocationRequest request = LocationRequest.create();
        // Both intervals are 60 000 ms, so fixes arrive about once a minute and never faster, even
        // when other apps request location more often.
        request.setInterval(60 * 1000);
        request.setFastestInterval(60 * 1000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The client reconnects by itself, and onConnected then requests the updates again.
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!LocationFilter.isBetterLocation(location, bestLocation)) {
            return;
        }
        bestLocation = location;
        // One timestamp is shared by the preferences and the row, so both record the same time.
        long now = System.currentTimeMillis();
        String lat = String.valueOf(location.getLatitude());
        String lng = String.valueOf(location.getLongitude());
        TrackerPreferences.setLatitude(this, lat);
        TrackerPreferences.setLongitude(this, lng);
        TrackerPreferences.setUpdateTime(this, now);

        CallRecord record = new CallRecord();
        record.setDate(String.valueOf(now));
        record.setLatitude(lat);
        record.setLongitude(lng);
        // Placeholder text that the history list later replaces with a looked-up address.
        record.setAddress(getString(R.string.no_address_found));
        record.setAccuracyMode(AppConstants.accuracyMode);
        record.setActivityType(TrackerPreferences.getLastUserActivity(this));
        DatabaseHelper.getInstance(this).insert("FamilyTracker", record);
    }

    @Override
    public void onDestroy() {
        // Updates are registered only after connecting, so removal is attempted only on a
        // connected client.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        apiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
