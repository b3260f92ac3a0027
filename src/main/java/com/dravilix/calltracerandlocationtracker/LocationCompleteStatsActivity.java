package com.dravilix.calltracerandlocationtracker;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dravilix.calltracerandlocationtracker.adapter.SecondTabPagerAdapter;

/**
 * Back and Up leave the interstitial check to the base onBackPressed, so it runs once.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up routes through onBackPressed so the interstitial check applies. The base handles Up
        // the same way, so it is not passed on.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }


}
