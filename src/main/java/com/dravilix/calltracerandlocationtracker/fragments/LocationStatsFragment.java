/*
 * Shows statistics about tracked locations. A background task reads records within a date window
 * from the tracker database and merges them by address into one entry per place, each holding a
 * visit count and a summed stay time. The top five entries by count and by stay time are then
 * written into fixed text views. onCreateView inflates the layout and calls initViews, which
 * either starts the read task or, when points are already held, recounts them and reuses the
 * task's onPostExecute to update the screen. locationPoints and placeStats are shared between the
 * background thread and the main thread, and populateViews reads them only after the load has
 * finished.
 */
package com.dravilix.calltracerandlocationtracker.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.model.CallLogItem;
import com.dravilix.calltracerandlocationtracker.model.CallRecord;
import com.dravilix.calltracerandlocationtracker.database.DatabaseHelper;
import com.dravilix.calltracerandlocationtracker.location.AppConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class LocationStatsFragment extends Fragment {

    private Handler uiHandler;
    /**
     * Points in ascending id order as returned by the query; null until the first load, and kept
     * across view rebuilds so initViews can skip reloading.
     */
    private ArrayList<CallRecord> locationPoints;
    private DatabaseHelper trackerDatabase;
    /**
     * One entry per distinct address; replaced with an empty list in each initViews call, so
     * recounting held points starts from zero instead of adding to the old counts.
     */
    private ArrayList<CallLogItem> placeStats;
    private TextView mostVisitedCount1, mostVisitedCount2, mostVisitedCount3, mostVisitedCount4, mostVisitedCount5;
    private TextView mostVisited1, mostVisited2, mostVisited3, mostVisited4, mostVisited5, locationVisitedCount;
    private View rootView;
    /**
     * Chooses the query window in doInBackground: 12, the default, uses the week range and 22 uses
     * the month range.
     */
    private int viewMode = 12;
    /**
     * Held so onDestroy can cancel it, and reused by initViews to run its onPostExecute without a
     * new load.
     */
    private LocationReadTask loadTask;
    private TextView mostTimeSpent1, mostTimeSpent2, mostTimeSpent3, mostTimeSpent4, mostTimeSpent5;
    private TextView mostTimeSpentCount1, mostTimeSpentCount2, mostTimeSpentCount3, mostTimeSpentCount4, mostTimeSpentCount5;
    private TextView commonTravelCount1, commonTravelCount2, commonTravelCount3, commonTravelCount4, commonTravelCount5;
    private LinearLayout layoutLhs,layoutRhs, layoutNoLocationData;

    /**
     * Keeps only the hours within a day and the minutes, dropping seconds and whole days:
     * 90,061,000 ms is 25 h 1 min 1 s, which formats as 01:01.
     */
    public static String formatDuration(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = (seconds / 3600) % 24;
        long minutes = (seconds / 60) % 60;
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Runs on the background thread, or again when the view is rebuilt, and fills placeStats,
     * which populateViews reads only after that. Points with the same key are merged into one
     * entry that keeps the first point's record. Each point adds one visit.
     */
    private void accumulateVisits() {
        for (int i = 0; i < locationPoints.size(); i++) {
            CallRecord loc = locationPoints.get(i);
            // Points are matched to entries by address, ignoring case, through findPlaceIndex.
            int pos = findPlaceIndex(loc);
            if (pos != -1) {
                CallLogItem item = placeStats.get(pos);
                int count = item.getCount();
                item.setCount(count + 1);

                // The stay at a point is the gap until the next point, so a place's total is the
                // sum of the gaps after each of its points.
                long duration = getStayDuration(i);
                item.setDuration(item.getDuration() + duration);

                placeStats.set(pos, item);
            } else {
                CallLogItem item = new CallLogItem();
                int count = item.getCount();
                item.setCount(count + 1);

                long duration = getStayDuration(i);
                // The first point seen for an address becomes the entry's record, and that record
                // supplies the label and address shown later.
                item.setRecord(loc);
                item.setDuration(item.getDuration() + duration);
                placeStats.add(item);
            }
        }
    }

    /**
     * Returns the gap in milliseconds between this point's date and the next point's date, both
     * parsed from strings as longs; the last point gets 0. For dates 1000, 4000 and 10000 the
     * results are 3000, 6000 and 0. A date that is not numeric makes Long.parseLong throw
     * NumberFormatException out of the loop.
     */
    private long getStayDuration(int currentPos) {
        if (currentPos < locationPoints.size() - 1) {
            long nextTime = Long.parseLong(locationPoints.get(currentPos + 1).getDate());
            long currentTime = Long.parseLong(locationPoints.get(currentPos).getDate());
            return nextTime - currentTime;
        } else {
            return 0;
        }
    }

    private void initViews() {
        // Must run after rootView is inflated, because every view lookup below goes through it.
        trackerDatabase = DatabaseHelper.getInstance(getContext());
        mostTimeSpent1 = (TextView) rootView.findViewById(R.id.tv_most_time_spent_1);
        mostTimeSpent2 = (TextView) rootView.findViewById(R.id.tv_most_time_spent_2);
        mostTimeSpent3 = (TextView) rootView.findViewById(R.id.tv_most_time_spent_3);
        mostTimeSpent4 = (TextView) rootView.findViewById(R.id.tv_most_time_spent_4);
        mostTimeSpent5 = (TextView) rootView.findViewById(R.id.tv_most_time_spent_5);

        mostTimeSpentCount1 = (TextView) rootView.findViewById(R.id.tv_most_time_spent_count_1);
        mostTimeSpentCount2 = (TextView) rootView.findViewById(R.id.tv_most_time_spent_count_2);
        mostTimeSpentCount3 = (TextView) rootView.findViewById(R.id.tv_most_time_spent_count_3);
        mostTimeSpentCount4 = (TextView) rootView.findViewById(R.id.tv_most_time_spent_count_4);
        mostTimeSpentCount5 = (TextView) rootView.findViewById(R.id.tv_most_time_spent_count_5);

        mostVisited1 = (TextView) rootView.findViewById(R.id.tv_most_time_visited_1);
        mostVisited2 = (TextView) rootView.findViewById(R.id.tv_most_time_visited_2);
        mostVisited3 = (TextView) rootView.findViewById(R.id.tv_most_time_visited_3);
        mostVisited4 = (TextView) rootView.findViewById(R.id.tv_most_time_visited_4);
        mostVisited5 = (TextView) rootView.findViewById(R.id.tv_most_time_visited_5);

        mostVisitedCount1 = (TextView) rootView.findViewById(R.id.tv_most_time_visited_count_1);
        mostVisitedCount2 = (TextView) rootView.findViewById(R.id.tv_most_time_visited_count_2);
        mostVisitedCount3 = (TextView) rootView.findViewById(R.id.tv_most_time_visited_count_3);
        mostVisitedCount4 = (TextView) rootView.findViewById(R.id.tv_most_time_visited_count_4);
        mostVisitedCount5 = (TextView) rootView.findViewById(R.id.tv_most_time_visited_count_5);

        locationVisitedCount = (TextView) rootView.findViewById(R.id.tv_location_vistited_count);

        commonTravelCount1 = (TextView) rootView.findViewById(R.id.txtCommonTravelCount_1);
        commonTravelCount2 = (TextView) rootView.findViewById(R.id.txtCommonTravelCount_2);
        commonTravelCount3 = (TextView) rootView.findViewById(R.id.txtCommonTravelCount_3);
        commonTravelCount4 = (TextView) rootView.findViewById(R.id.txtCommonTravelCount_4);
        commonTravelCount5 = (TextView) rootView.findViewById(R.id.txtCommonTravelCount_5);

        layoutLhs = (LinearLayout) rootView.findViewById(R.id.layoutLHS);
        layoutRhs = (LinearLayout) rootView.findViewById(R.id.rhs_block);
        layoutNoLocationData = (LinearLayout) rootView.findViewById(R.id.layout_no_location_data);

        // Created on the thread running onCreateView, so runnables posted from onPostExecute run
        // on that thread's looper.
        uiHandler = new Handler();

        placeStats = new ArrayList<>();
        // The load starts only when no points have been loaded yet; held points are counted and
        // shown again.
        if (locationPoints == null) {
            loadTask = new LocationReadTask();
            // executeOnExecutor with the thread pool lets this load run alongside other
            // AsyncTasks; plain execute is the fallback below Honeycomb.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadTask.execute();
            }
        } else {
            accumulateVisits();
            // onPostExecute is called directly to reuse its layout switching; the work it posts
            // runs after onCreateView returns.
            loadTask.onPostExecute(null);
        }
    }

    /**
     * Searches the entries in order for one whose stored address equals the point's address,
     * ignoring case, and returns -1 when none matches. An entry whose stored address is null or
     * empty never matches, so each point without an address gets its own entry.
     */
    private int findPlaceIndex(CallRecord loc) {
        for (int i = 0; i < placeStats.size(); i++) {

            if (!TextUtils.isEmpty(placeStats.get(i).getRecord().getAddress()) && placeStats.get(i).getRecord().getAddress().equalsIgnoreCase(loc.getAddress())) {
                return i;
            }
        }
        return -1;
    }

    private void populateViews() {

        // The total shown is the number of distinct entries, not the number of points.
        locationVisitedCount.setText(placeStats.size() + "");
        locationVisitedCount.setVisibility(View.VISIBLE);

        // Sorted by count first; the later duration sort reorders the same list in place, so
        // placeStats ends up in duration order.
        sortByCount();

        // Only as many slots as there are entries are written; slots past the end of a short list
        // are left untouched.
        for (int i = 0; i < placeStats.size(); i++) {
            CallLogItem stat = placeStats.get(i);
            if (i == 0) {
                // The label is shown when present, and the raw address is the fallback.
                if (!TextUtils.isEmpty(stat.getRecord().getAddressLabel())) {
                    mostVisited1.setText((stat.getRecord().getAddressLabel()));
                } else {
                    mostVisited1.setText((stat.getRecord().getAddress()));
                }
                mostVisitedCount1.setText(stat.getCount() + "");
                // This view receives the address text, not a number.
                commonTravelCount1.setText(stat.getRecord().getAddress());
                commonTravelCount1.setVisibility(View.VISIBLE);
                mostVisited1.setVisibility(View.VISIBLE);
                mostVisitedCount1.setVisibility(View.VISIBLE);

            } else if (i == 1) {
                if (!TextUtils.isEmpty(stat.getRecord().getAddressLabel())) {
                    mostVisited2.setText((stat.getRecord().getAddressLabel()));
                } else {
                    mostVisited2.setText((stat.getRecord().getAddress()));
                }
                mostVisitedCount2.setText(stat.getCount() + "");
                commonTravelCount2.setText(stat.getRecord().getAddress());
                commonTravelCount2.setVisibility(View.VISIBLE);
                mostVisited2.setVisibility(View.VISIBLE);
                mostVisitedCount2.setVisibility(View.VISIBLE);

            } else if (i == 2) {
                if (!TextUtils.isEmpty(stat.getRecord().getAddressLabel())) {
                    mostVisited3.setText((stat.getRecord().getAddressLabel()));
                } else {
                    mostVisited3.setText((stat.getRecord().getAddress()));
                }
                mostVisitedCount3.setText(stat.getCount() + "");
                commonTravelCount3.setText(stat.getRecord().getAddress());
                commonTravelCount3.setVisibility(View.VISIBLE);
                mostVisited3.setVisibility(View.VISIBLE);
                mostVisitedCount3.setVisibility(View.VISIBLE);

            } else if (i == 3) {
                if (!TextUtils.isEmpty(stat.getRecord().getAddressLabel())) {
                    mostVisited4.setText((stat.getRecord().getAddressLabel()));
                } else {
                    mostVisited4.setText((stat.getRecord().getAddress()));
                }
                mostVisitedCount4.setText(stat.getCount() + "");
                commonTravelCount4.setText(stat.getRecord().getAddress());
                commonTravelCount4.setVisibility(View.VISIBLE);
                mostVisited4.setVisibility(View.VISIBLE);
                mostVisitedCount4.setVisibility(View.VISIBLE);

            } else if (i == 4) {
                if (!TextUtils.isEmpty(stat.getRecord().getAddressLabel())) {
                    mostVisited5.setText((stat.getRecord().getAddressLabel()));
                } else {
                    mostVisited5.setText((stat.getRecord().getAddress()));
                }
                mostVisitedCount5.setText(stat.getCount() + "");
                commonTravelCount5.setText(stat.getRecord().getAddress());
                commonTravelCount5.setVisibility(View.VISIBLE);
                mostVisited5.setVisibility(View.VISIBLE);
                mostVisitedCount5.setVisibility(View.VISIBLE);

            } else if (i >= 5) {
                /// most visited only top 5
                break;
            }
        }

        // Collections.sort is stable, so places with equal stay time keep the order they had after
        // the count sort.
        sortByDuration();

        for (int i = 0; i < placeStats.size(); i++) {
            CallLogItem stat = placeStats.get(i);
            if (i == 0) {
                if (!TextUtils.isEmpty(stat.getRecord().getAddressLabel())) {
                    mostTimeSpent1.setText((stat.getRecord().getAddressLabel()));
                } else {
                    mostTimeSpent1.setText((stat.getRecord().getAddress()));
                }
                // Stay time is shown as hours and minutes through formatDuration.
                mostTimeSpentCount1.setText(formatDuration(stat.getDuration()) + "");
                mostTimeSpent1.setVisibility(View.VISIBLE);
                mostTimeSpentCount1.setVisibility(View.VISIBLE);

            } else if (i == 1) {
                if (!TextUtils.isEmpty(stat.getRecord().getAddressLabel())) {
                    mostTimeSpent2.setText((stat.getRecord().getAddressLabel()));
                } else {
                    mostTimeSpent2.setText((stat.getRecord().getAddress()));
                }
                mostTimeSpentCount2.setText(formatDuration(stat.getDuration()) + "");
                mostTimeSpent2.setVisibility(View.VISIBLE);
                mostTimeSpentCount2.setVisibility(View.VISIBLE);

            } else if (i == 2) {
                if (!TextUtils.isEmpty(stat.getRecord().getAddressLabel())) {
                    mostTimeSpent3.setText((stat.getRecord().getAddressLabel()));
                } else {
                    mostTimeSpent3.setText((stat.getRecord().getAddress()));
                }
                mostTimeSpentCount3.setText(formatDuration(stat.getDuration()) + "");
                mostTimeSpent3.setVisibility(View.VISIBLE);
                mostTimeSpentCount3.setVisibility(View.VISIBLE);

            } else if (i == 3) {
                if (!TextUtils.isEmpty(stat.getRecord().getAddressLabel())) {
                    mostTimeSpent4.setText((stat.getRecord().getAddressLabel()));
                } else {
                    mostTimeSpent4.setText((stat.getRecord().getAddress()));
                }
                mostTimeSpentCount4.setText(formatDuration(stat.getDuration()) + "");
                mostTimeSpent4.setVisibility(View.VISIBLE);
                mostTimeSpentCount4.setVisibility(View.VISIBLE);

            } else if (i == 4) {
                if (!TextUtils.isEmpty(stat.getRecord().getAddressLabel())) {
                    mostTimeSpent5.setText((stat.getRecord().getAddressLabel()));
                } else {
                    mostTimeSpent5.setText((stat.getRecord().getAddress()));
                }
                mostTimeSpentCount5.setText(formatDuration(stat.getDuration()) + "");
                mostTimeSpent5.setVisibility(View.VISIBLE);
                mostTimeSpentCount5.setVisibility(View.VISIBLE);

            } else if (i >= 5) {
                /// most spent only top 5
                break;
            }
        }
    }

    /**
     * Orders entries by count, highest first; ties keep their previous relative order because the
     * sort is stable.
     */
    private void sortByCount() {
        Collections.sort(placeStats, new Comparator<CallLogItem>() {
            public int compare(CallLogItem o1, CallLogItem o2) {
                return (o2.getCount() - o1.getCount());
            }
        });
    }

    /**
     * Long.compare on the reversed operands puts the highest total stay time first.
     */
    private void sortByDuration() {
        Collections.sort(placeStats, new Comparator<CallLogItem>() {
            public int compare(CallLogItem o1, CallLogItem o2) {
                return Long.compare(o2.getDuration(), o1.getDuration());
            }
        });
    }

    /**
     * Loads points off the main thread and fills placeStats there; onPostExecute then switches
     * between the data layout and the no-data layout.
     */
    private class LocationReadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.e("km", "ReadLocationTask doInBackground");
            // Only modes 12 and 22 load data. Any other value leaves locationPoints null, and the
            // no-data layout is shown.
            switch (viewMode) {
                case 12:
                    locationPoints = trackerDatabase.getRecords(buildQuery(AppConstants.dayOffset, AppConstants.weekRangeDays));
                    accumulateVisits();
                    break;
                case 22:
                    // This window ends at the same point as mode 12's and differs only in how many
                    // days back it starts.
                    locationPoints = trackerDatabase.getRecords(buildQuery(AppConstants.dayOffset, AppConstants.monthRangeDays));
                    accumulateVisits();
                    break;
            }
            return null;
        }

        /**
         * Builds SQL text for rows whose date lies between today's local midnight minus
         * rangeInDays days and today's midnight minus (startFrom - 1) days, both ends inclusive
         * through BETWEEN. With startFrom 0 and rangeInDays 7, the window runs from midnight seven
         * days ago to the midnight that ends today. The numbers are concatenated straight into the
         * query text.
         */
        private String buildQuery(int startFrom, int rangeInDays) {
            final Calendar mCal = Calendar.getInstance(TimeZone.getDefault());

            int day = mCal.get(Calendar.DAY_OF_MONTH);
            int mon = mCal.get(Calendar.MONTH);
            int year = mCal.get(Calendar.YEAR);

            // Zeroing the time fields, together with the milliseconds on the next line, makes
            // todayMidnight the start of the current local day.
            mCal.set(year, mon, day, 0, 0, 0);
            mCal.set(Calendar.MILLISECOND, 0);
            long todayMidnight = mCal.getTimeInMillis();

            // The long literal makes the day multiplication run in long arithmetic.
            long windowStart = todayMidnight - rangeInDays * 86400000L;
            long windowEnd = todayMidnight - (startFrom - 1) * 86400000L;

            // Rows are limited to the current accuracy mode and ordered by id, and getStayDuration
            // depends on that order to pair each point with the next one.
            return " SELECT * FROM FamilyTracker WHERE date BETWEEN " + windowStart + " AND " + windowEnd +
                    " AND accuracy_mode = " + AppConstants.accuracyMode +
                    " ORDER BY id ASC;";
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The UI work is posted through uiHandler instead of running inline, and any Exception
            // thrown inside it is caught and printed instead of propagating.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {

                        // A null list, left by an unhandled viewMode, and an empty result both
                        // lead to the no-data layout.
                        if (locationPoints != null && locationPoints.size() > 0) {
                            layoutLhs.setVisibility(View.VISIBLE);
                            layoutRhs.setVisibility(View.VISIBLE);
                            layoutNoLocationData.setVisibility(View.GONE);
                            populateViews();
                        } else {
                            layoutLhs.setVisibility(View.GONE);
                            layoutRhs.setVisibility(View.GONE);
                            layoutNoLocationData.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            super.onPostExecute(aVoid);
        }
    }

    /**
     * The mode is read when doInBackground runs, so it must be set before the first load; once
     * points are held, a rebuilt view reuses them whatever the mode.
     */
    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_location_stats, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the background thread; a cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so the views are not updated after destruction.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
