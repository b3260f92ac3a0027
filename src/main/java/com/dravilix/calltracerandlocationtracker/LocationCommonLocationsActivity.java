/*
 * Common-locations stats screen. It reuses the base's layout, toolbar and two tabs, sets its own
 * title and attaches a FirstTabPagerAdapter to the pager.
 */
package com.dravilix.calltracerandlocationtracker;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dravilix.calltracerandlocationtracker.adapter.FirstTabPagerAdapter;

public class LocationCommonLocationsActivity extends LocationStatsBaseActivity {

    private void initTabs() {

        getSupportActionBar().setTitle("Common Locations");
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        final ViewPager viewPager = findViewById(R.id.pager);
        // Runs after super.onCreate has added the two tabs, so the adapter gets a count of 2.
        final FirstTabPagerAdapter adapter = new FirstTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs();
    }
}
