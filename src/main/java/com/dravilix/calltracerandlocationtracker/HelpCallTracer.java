/*
 * Help screen for the call tracer. It shows a pending native ad at the bottom and offers an
 * interstitial when it opens, on Back and on Up.
 */
package com.dravilix.calltracerandlocationtracker;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.admob.InterstitialAdManager;
import app.ads.admob.NativeAdManager;

public class HelpCallTracer extends AppCompatActivity {


    /**
     * Shows a ready interstitial, then finishes through the default Back handling.
     */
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
        setContentView(R.layout.activity_help_call_tracer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fills adViewBottom with a pending native ad, if one exists.
        NativeAdManager.showPendingAd((FrameLayout) findViewById(R.id.adViewBottom), this);

        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen after the same interstitial check as Back. The item is still passed
        // to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            if (InterstitialAdManager.isAdReady(getApplication())) {
                InterstitialAdManager.showAd();
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
