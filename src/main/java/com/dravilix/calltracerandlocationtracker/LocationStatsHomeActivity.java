/*
 * Entry screen for location statistics. Three layout-bound handlers open the common locations,
 * complete stats and most-time-spent screens. A pending native ad fills the bottom slot. An
 * interstitial is offered on opening and again on Back, which Up also goes through.
 */
package com.dravilix.calltracerandlocationtracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.admob.InterstitialAdManager;
import app.ads.admob.NativeAdManager;

public class LocationStatsHomeActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        if (InterstitialAdManager.isAdReady(getApplication())){
            InterstitialAdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * This handler and the two below take a View for android:onClick binding. Each starts a stats
     * screen and leaves this one on the back stack.
     */
    public void onClickCommonLocations(View view) {
        startActivity(new Intent(this, LocationCommonLocationsActivity.class));
    }

    public void onClickCompleteStats(View view) {
        startActivity(new Intent(this, LocationCompleteStatsActivity.class));
    }

    public void onClickMostTimeSpent(View view) {
        startActivity(new Intent(this, LocationMostTimeSpentActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_stats_home);

        Toolbar toolbar = findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fills adViewBottom with a pending native ad, if one exists.
        NativeAdManager.showPendingAd((FrameLayout) findViewById(R.id.adViewBottom),this);

        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up calls onBackPressed, so it shows the same interstitial and finishes, and super still
        // receives the item.
        if (item.getItemId()==android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);

    }
}
