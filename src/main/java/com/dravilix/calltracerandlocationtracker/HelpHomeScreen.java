/*
 * Help hub. Its click handlers, bound by name in the layout, open the call tracer help, the
 * location tracker help, a privacy policy page in a browser, or the app's share flow. Opening the
 * screen and pressing Back offer an interstitial, while Up finishes without one.
 */
package com.dravilix.calltracerandlocationtracker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.admob.InterstitialAdManager;
import app.ads.admob.NativeAdManager;
import com.dravilix.calltracerandlocationtracker.util.share.AppShare;

public class HelpHomeScreen extends AppCompatActivity {


    @Override
    public void onBackPressed() {
        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
        super.onBackPressed();
    }

    /**
     * This handler and the others below take a View so the layout can bind them through
     * android:onClick. Each one starts another screen or action and leaves this one open.
     */
    public void onCallLocationClick(View view) {
        startActivity(new Intent(this, HelpLocationTracker.class));
    }

    public void onCallTracerCallerClick(View view) {
        startActivity(new Intent(this, HelpCallTracer.class));
    }

    public void onClickPrivacy(View view) {
        // ACTION_VIEW hands the web address to whichever installed app handles it, usually a
        // browser.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps-vendor.example/privacy-policy.html"));
        startActivity(browse);

    }

    public void onClickShare(View view) {
        AppShare.shareApp(this);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_home_screen);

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
        // Unlike Back, Up here finishes without the interstitial check.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);

    }
}
