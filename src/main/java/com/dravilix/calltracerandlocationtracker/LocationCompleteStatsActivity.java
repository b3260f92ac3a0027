package com.dravilix.calltracerandlocationtracker;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dravilix.calltracerandlocationtracker.adapter.SecondTabPagerAdapter;

import app.ads.admob.InterstitialAdManager;

/**
 * Overrides the base onBackPressed with the same ad-then-back steps.
 */
public class LocationCompleteStatsActivity extends LocationStatsBaseActivity {


    private void initTabs() {

        // Runs after the base onCreate, so the pager and the base's two tabs already exist.
        getSupportActionBar().setTitle("Complete Stats");
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        final ViewPager viewPager = findViewById(R.id.pager);
        final SecondTabPagerAdapter adapter = new SecondTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
    }


    @Override
    public void onBackPressed() {
        if (InterstitialAdManager.isAdReady(getApplication())){
            InterstitialAdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up routes through onBackPressed so the interstitial check applies. super still receives
        // the item.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);

    }


}
