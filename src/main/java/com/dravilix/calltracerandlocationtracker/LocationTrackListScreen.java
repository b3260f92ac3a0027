/*
 * Shows the stored location history as a list, filtered to today, the past week or the past month
 * by three tabs. Each tab selection and each resume starts a LoadLocationsTask. The task builds a
 * SQL query for the chosen tab, reads the rows through DatabaseHelper into the shared locations
 * field, and then binds an adapter and switches between the list and two empty-state layouts. The
 * query builders also overwrite todayStartMillis and todayEndMillis each time they run. A
 * battery-change receiver is registered in onCreate and unregistered in onDestroy, and
 * TrackerPreferences records each change. An interstitial ad may show on create and on back.
 */
package com.dravilix.calltracerandlocationtracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ads.admob.InterstitialAdManager;
import app.ads.admob.NativeAdManager;

import com.google.android.material.tabs.TabLayout;
import com.dravilix.calltracerandlocationtracker.adapter.LocationListAdapter;
import com.dravilix.calltracerandlocationtracker.broadcastreceiver.BatteryLevelReciever;
import com.dravilix.calltracerandlocationtracker.database.DatabaseHelper;
import com.dravilix.calltracerandlocationtracker.gpstracker.GpsUtils;
import com.dravilix.calltracerandlocationtracker.lookup.AppPreferences;
import com.dravilix.calltracerandlocationtracker.model.CallRecord;
import com.dravilix.calltracerandlocationtracker.location.AppConstants;
import com.dravilix.calltracerandlocationtracker.location.TrackerPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class LocationTrackListScreen extends AppCompatActivity {

    /**
     * Index into tabTitles of the range on screen: 0 is today, 1 is week and 2 is month, matching
     * the cases in LoadLocationsTask. It is also passed to the map screen.
     */
    private int selectedTabIndex;
    private String[] tabTitles = { "Today", "Week", "Month" };
    /**
     * Written on the background thread by LoadLocationsTask, then read by onPostExecute and
     * updateEmptyState. It stays null until the first load finishes.
     */
    private ArrayList<CallRecord> locations;
    private ListView locationListView;
    private DatabaseHelper database;
    /**
     * Recomputed by every query builder call; buildRangeQuery uses todayStartMillis as the anchor
     * for its own arithmetic.
     */
    private long todayStartMillis;
    private long todayEndMillis;
    private BatteryLevelReciever batteryReceiver;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * These two empty-state layouts are found in setupTabs, so updateEmptyState depends on
     * setupTabs having run.
     */
    private View noLocationLayout;
    private View disabledPreferenceLayout;

    /**
     * The dialog is not cancelable, so only its buttons close it. Yes opens the system location
     * source settings, and coming back resumes the screen, which reloads the list.
     */
    private void showGpsDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String action = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
        final String message = getString(R.string.enable_gps_setting);

        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface d, final int id) {
                        startActivity(new Intent(action));
                    }
                })
                .setNegativeButton(getString(android.R.string.no),
                new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface d, final int id) {
                        d.cancel();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Selects rows dated from rangeDays days before today's local midnight up to (1 − dayOffset)
     * days after it, in the current accuracy mode, newest id first. For example, dayOffset 0 and
     * rangeDays 7 give midnight seven days ago through midnight tonight, because rangeEnd =
     * todayStart − (0 − 1) × 86,400,000 ms.
     */
    private String buildRangeQuery(int dayOffset, int rangeDays) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        // set leaves the millisecond field untouched, so it is cleared too.
        calendar.set(year, month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        todayStartMillis = calendar.getTimeInMillis();

        // Midnight of the next day; on the last day of a month, day + 1 rolls into the next month
        // because Calendar is lenient by default.
        calendar = Calendar.getInstance();
        calendar.set(year, month, day + 1, 0, 0, 0);
        todayEndMillis = calendar.getTimeInMillis();

        // The 24L literal makes the whole product long, so a large day count cannot overflow int.
        // Offsets here are fixed 86,400,000 ms blocks rather than calendar days.
        long rangeStart = todayStartMillis - rangeDays * 24L * 60 * 60 * 1000;
        long rangeEnd = todayStartMillis - (dayOffset - 1) * 24L * 60 * 60 * 1000;

        // SQL BETWEEN includes both ends of the range.
        return " SELECT * FROM FamilyTracker WHERE date BETWEEN " + rangeStart + " AND "
                + rangeEnd
                + " AND accuracy_mode = " + AppConstants.accuracyMode + " ORDER BY id DESC;";
    }

    /**
     * Runs from today's local midnight to midnight AppConstants.defaultRangeDays days later. Both
     * ends come from Calendar, so they follow local calendar days; a value of 1 gives today only.
     */
    private String buildTodayQuery() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        calendar.set(year, month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        todayStartMillis = calendar.getTimeInMillis();

        calendar = Calendar.getInstance();
        calendar.set(year, month, day + AppConstants.defaultRangeDays, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        todayEndMillis = calendar.getTimeInMillis();

        return " SELECT * FROM FamilyTracker WHERE date BETWEEN " + todayStartMillis
                + " AND " + todayEndMillis
                + " AND accuracy_mode = " + AppConstants.accuracyMode + " ORDER BY id DESC;";
    }

    /**
     * Builds the three tabs from tabTitles and wires the enable-location button. It also looks up
     * the list and empty-state views that the loader uses later.
     */
    private void setupTabs() {
        tabLayout = findViewById(R.id.tab_layout);

        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabTitles[i]);
            tabLayout.addTab(tab);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        // Selecting before the listener is attached moves the indicator without starting a load.
        tabLayout.getTabAt(selectedTabIndex).select();

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getBaseContext(), R.color.colorAccent));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabIndex = tab.getPosition();
                new LoadLocationsTask().execute(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // The tab is already selected at this point, so TabLayout reports a reselect, which is
        // ignored here; the first load comes from onResume.
        tabLayout.getTabAt(selectedTabIndex).select();

        noLocationLayout = findViewById(R.id.layout_no_location_data);
        disabledPreferenceLayout = findViewById(R.id.layout_no_location_data_disable_preference);
        locationListView = findViewById(R.id.location_listview);

        // Turning the preference on switches the empty state to the no-data layout immediately,
        // without reloading.
        findViewById(R.id.buttton_enable_location_Service).setOnClickListener(v -> {
            AppPreferences.setShowMap(this, true);

            noLocationLayout.setVisibility(View.VISIBLE);
            disabledPreferenceLayout.setVisibility(View.GONE);
        });
        // The button is shown only while location is off.
        if (GpsUtils.isLocationEnabled(this)) {
            findViewById(R.id.buttton_enable_location_Service).setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null list hides the ListView and shows one of two layouts, depending on
     * AppPreferences.isMapShown. A non-empty list shows the ListView and hides both layouts.
     */
    private void updateEmptyState() {
        if (locations == null || locations.size() < 1) {
            locationListView.setVisibility(View.GONE);

            if (AppPreferences.isMapShown(this)) {
                noLocationLayout.setVisibility(View.VISIBLE);
            } else {
                disabledPreferenceLayout.setVisibility(View.VISIBLE);
            }
        } else {
            locationListView.setVisibility(View.VISIBLE);
            noLocationLayout.setVisibility(View.GONE);
            disabledPreferenceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When the screen was started with the isFromNotif extra set, back opens TracerHomeScreen and
     * finishes without offering an ad. Every other path shows an interstitial if one is ready,
     * then does the default back.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent != null) {
            boolean fromNotif = intent.getBooleanExtra("isFromNotif", false);
            if (fromNotif) {
                startActivity(new Intent(this, TracerHomeScreen.class));
                finish();
            } else {
                if (InterstitialAdManager.isAdReady(getApplication())) {
                    InterstitialAdManager.showAd();
                }
                super.onBackPressed();
            }
        } else {
            if (InterstitialAdManager.isAdReady(getApplication())) {
                InterstitialAdManager.showAd();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_list_mode);

        // Defaults to 0, the today tab, when no tab_index extra is given.
        selectedTabIndex = getIntent().getIntExtra("tab_index", 0);
        database = DatabaseHelper.getInstance(this);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupTabs();

        NativeAdManager.showPendingAd((FrameLayout) findViewById(R.id.adViewBottom), this);

        // ACTION_BATTERY_CHANGED can only be received through a receiver registered in code like
        // this one. The registered status is stored in TrackerPreferences and reset in onDestroy.
        batteryReceiver = new BatteryLevelReciever();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
        TrackerPreferences.setReceiver(this, AppConstants.statusRegistered);

        if (InterstitialAdManager.isAdReady(getApplication())) {
            InterstitialAdManager.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_loc_history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Status is cleared first, then the receiver registered in onCreate is removed, so
        // registration and unregistration stay one-to-one.
        TrackerPreferences.setReceiver(this, AppConstants.statusNotRegistered);
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            case R.id.action_loc_map:
                // Passes the current tab so the map screen opens on the same range.
                Intent intent = new Intent(this, LocationTrackMapScreen.class);
                intent.putExtra("tab_index", selectedTabIndex);
                startActivity(intent);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The dialog appears only when both the GPS and network providers are off. The reload
        // below runs either way, so coming back from settings refreshes the list.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            showGpsDialog();

        new LoadLocationsTask().execute(selectedTabIndex);

        super.onResume();
    }

    /**
     * Takes the tab index as its single argument. Any index other than 0, 1 or 2 leaves locations
     * as it was.
     */
    private class LoadLocationsTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... tabIndexes) {
            switch (tabIndexes[0]) {
                case 0:
                    locations = database.getRecords(buildTodayQuery());
                    break;
                case 1:
                    locations = database.getRecords(buildRangeQuery(AppConstants.dayOffset, AppConstants.weekRangeDays));
                    break;
                case 2:
                    locations = database.getRecords(buildRangeQuery(AppConstants.dayOffset, AppConstants.monthRangeDays));
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null result leaves the previous adapter and the empty-state views unchanged.
            if (locations != null) {
                LocationListAdapter adaptor = new LocationListAdapter(LocationTrackListScreen.this, locations);
                locationListView.setAdapter(adaptor);

                updateEmptyState();
            }

            super.onPostExecute(result);
        }
    }
}
