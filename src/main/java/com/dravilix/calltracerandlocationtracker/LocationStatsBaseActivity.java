/*
 * Shared base for the location stats screens. onCreate sets the common layout, installs the
 * toolbar as the action bar with Up enabled, and adds two tabs, labeled from label_last_7_days and
 * label_last_30_days, kept in step with the pager. Subclasses call super.onCreate first and then
 * attach their own pager adapter. Back and Up both run the interstitial check before leaving.
 */
package com.dravilix.calltracerandlocationtracker;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.ads.admob.InterstitialAdManager;

public class LocationStatsBaseActivity extends AppCompatActivity {

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * No adapter is set here; each subclass supplies its own after this runs.
     */
    private void initTabs() {


        TabLayout tabLayout = findViewById(R.id.tab_layout);

        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText(R.string.label_last_7_days);
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText(R.string.label_last_30_days);
        tabLayout.addTab(tab2);
        final ViewPager viewPager = findViewById(R.id.pager);

        // Keeps the two in sync both ways: swiping the pager selects the matching tab, and
        // selecting a tab moves the pager to that tab's position, 0 or 1.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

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
        // setContentView comes first because both init methods look up views in this layout.
        setContentView(R.layout.activity_tracker_location_stats);
        initToolbar();
        initTabs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up runs onBackPressed with its interstitial check, and the item is still passed to super
        // afterward.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);

    }
}
