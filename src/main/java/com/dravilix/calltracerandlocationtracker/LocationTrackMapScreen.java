/*
 * Hosts the map mode of the location history. It shows a LocationFragment set to the tab index
 * passed by the list screen, and a button swaps in a LocationMapFragment. Both the list menu item
 * and back close this screen, offering an interstitial first if one is ready. Each resume checks
 * that at least one location provider is on, and prompts for location settings if none is.
 */
package com.dravilix.calltracerandlocationtracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads.admob.InterstitialAdManager;

import com.dravilix.calltracerandlocationtracker.fragments.LocationFragment;
import com.dravilix.calltracerandlocationtracker.fragments.LocationMapFragment;

public class LocationTrackMapScreen extends BaseActivity{

    private int tabIndex;
    private AppCompatButton currentLocButton;

    /**
     * Same prompt as the list screen: not cancelable; Yes opens location source settings and No
     * closes the dialog.
     */
    private void showGpsDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = getString(R.string.enable_gps_setting);

        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface d, final int id) {
                        startActivity(new Intent(action));
                    }
                })
                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface d, final int id) {
                        d.cancel();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void setupFragments() {
        // A fresh fragment is built and given tabIndex on every call, but it is added only when
        // the container is empty.
        LocationFragment locationFragment = new LocationFragment();
        locationFragment.setCurrentTab(tabIndex);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated screen keeps the fragment restored into the container.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, locationFragment);
            fragmentTransaction.commit();
        }

        currentLocButton = findViewById(R.id.btn_current_loc);

        // Clicking a button
        currentLocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationMapFragment mapFragment = new LocationMapFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, mapFragment);
                fragmentTransaction.commit();
            }
        });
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

        setContentView(R.layout.activity_location_map_mode);

        // Defaults to 0, the today tab, when the extra is absent.
        tabIndex = getIntent().getIntExtra("tab_index", 0);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupFragments();

        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loc_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Closes this screen instead of starting a new list screen, so the activity beneath it
            // comes back.
            case R.id.action_loc_list:
                if (InterstitialAdManager.isAdReady(getApplication())) {
                    InterstitialAdManager.showAd();
                }
                finish();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Prompts only when both the GPS and network providers are off.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            showGpsDialog();

        super.onResume();
    }
}
