/*
 * Most-time-spent stats screen. It reuses the base's layout, toolbar and two tabs, sets its title
 * from a string resource and attaches a ThirdTabPagerAdapter to the pager.
 */
package com.dravilix.calltracerandlocationtracker;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dravilix.calltracerandlocationtracker.adapter.ThirdTabPagerAdapter;

    public class LocationMostTimeSpentActivity extends LocationStatsBaseActivity {
        private void initTabs() {

            getSupportActionBar().setTitle(R.string.txt_most_time_spent);
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            final ViewPager viewPager = findViewById(R.id.pager);



            // Runs after super.onCreate has added the two tabs, so getTabCount gives the adapter
            // 2.
            final ThirdTabPagerAdapter adapter = new ThirdTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            initTabs();
        }
    }
