/*
 * Shows location records from the database grouped by their address value, with each group's
 * record count and total time spent, sorted longest first. setCallType must be called before the
 * view is created. When the views are built with no records held, a background task runs: for
 * callType 12 or 22 it queries a week or month window, then groups and sorts on the worker thread
 * and posts updateUi to the main thread. Records are kept across view rebuilds, while the grouped
 * items are rebuilt from them each time.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravilix.calltracerandlocationtracker.adapter.RecentLocationAdapter;
import com.dravilix.calltracerandlocationtracker.database.DatabaseHelper;
import com.dravilix.calltracerandlocationtracker.location.AppConstants;
import com.dravilix.calltracerandlocationtracker.model.CallLogItem;
import com.dravilix.calltracerandlocationtracker.model.CallRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class CallLogFragment2 extends BaseFragment {

    private View rootView;
    private Handler handler;
    /**
     * Chooses the query window in doInBackground: 12 uses weekRangeDays and 22 uses
     * monthRangeDays. Any other value loads nothing, so callLogRecords stays null and the no-data
     * views show.
     */
    private int callType;
    private RecyclerView recyclerView;
    private DatabaseHelper repository;
    /**
     * Rows in id order. Null until a load finishes, and kept across onCreateView calls so that a
     * rebuilt view skips the database.
     */
    private ArrayList<CallRecord> callLogRecords;
    /**
     * One entry per distinct address. Written on the load task's worker thread and read on the
     * main thread only after onPostExecute.
     */
    private ArrayList<CallLogItem> callLogItems;
    private RecentLocationAdapter adapter;
    private ProgressBar progressBar;
    private CallLogLoadTask loadTask;

    public void setCallType(int callType) {
        this.callType = callType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.dravilix.calltracerandlocationtracker.R.layout.fragment_call_log_list, null);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the worker. A cancelled task gets onCancelled instead of
        // onPostExecute, so updateUi does not run after destruction.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Merges the records, in order, into the item with the same address, adding 1 to its count and
     * the gap to the following record to its duration. Records A@1000, B@4000 and A@9000 give A
     * count 2 and duration 3000 (3000 plus 0 for the last record), and B count 1 and duration
     * 5000. It appends to callLogItems, so it must start from the empty list that initViews
     * creates.
     */
    private void buildCallLogItems() {
        for (int i = 0; i < callLogRecords.size(); i++) {
            CallRecord record = callLogRecords.get(i);
            // A linear scan per record, so grouping takes time quadratic in the number of records.
            int index = findItemIndex(record);
            if (index != -1) {
                CallLogItem checkLogItem = callLogItems.get(index);
                checkLogItem.setCount(checkLogItem.getCount() + 1);
                long diff = durationBetween(i);
                checkLogItem.setDuration(checkLogItem.getDuration() + diff);
                callLogItems.set(index, checkLogItem);
            } else {
                CallLogItem callLogItem = new CallLogItem();
                callLogItem.setCount(callLogItem.getCount() + 1);
                long diff = durationBetween(i);
                callLogItem.setRecord(record);
                callLogItem.setDuration(callLogItem.getDuration() + diff);
                callLogItems.add(callLogItem);
            }
        }
    }

    private String buildQuery(int dateOffset, int dateRangeDays) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Truncates to local midnight today. set leaves the milliseconds as they were, which is
        // why the next line clears them.
        calendar.set(year, month, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startDay = calendar.getTimeInMillis();
        // Days are fixed 86,400,000 ms spans. With dateOffset 0 and dateRangeDays 7, start is
        // midnight minus 7 days and end is midnight plus 1 day, covering the past seven days and
        // all of today.
        long start = startDay - ((long) dateRangeDays * 24 * 60 * 60 * 1000L);
        long end = startDay - ((long) (dateOffset - 1) * 24 * 60 * 60 * 1000L);
        // The bounds are epoch milliseconds concatenated as numbers. ORDER BY id makes
        // durationBetween measure gaps in insertion order.
        return " SELECT * FROM FamilyTracker WHERE date BETWEEN " + start + " AND " + end + " AND accuracy_mode = " + AppConstants.accuracyMode + " ORDER BY id ASC;";
    }

    // Time spent at a record until the next one; 0 for the last record
    private long durationBetween(int currentPos) {
        long diff = 0;
        if (currentPos < callLogRecords.size() - 1) {
            // Dates are stored as decimal millisecond strings, and any other text throws
            // NumberFormatException. A later id with an earlier date gives a negative gap.
            long nextTime = Long.parseLong(callLogRecords.get(currentPos + 1).getDate());
            long currentTime = Long.parseLong(callLogRecords.get(currentPos).getDate());
            diff = nextTime - currentTime;
        }
        return diff;
    }

    /**
     * Items are reset every time the views are built. A load starts only while no records are
     * held; held records are built into items and shown again.
     */
    private void initViews() {
        handler = new Handler();
        repository = DatabaseHelper.getInstance(getContext());
        recyclerView = (RecyclerView) rootView.findViewById(com.dravilix.calltracerandlocationtracker.R.id.recyclerViewCallLog);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        progressBar = (ProgressBar) rootView.findViewById(com.dravilix.calltracerandlocationtracker.R.id.progressBar);
        callLogItems = new ArrayList<CallLogItem>();
        if (callLogRecords == null) {
            loadTask = new CallLogLoadTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of
                // queuing behind them on the serial default executor.
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadTask.execute();
            }
        } else {
            // Regroups the held records into the list just emptied above, without touching the
            // database.
            buildCallLogItems();
            sortByDuration();
            updateUi();
        }
    }

    /**
     * Returns the first item whose stored address equals the record's, ignoring case, or -1. Items
     * with an empty or null address never match, so each such record becomes its own item. "Main
     * St" and "main st" merge.
     */
    private int findItemIndex(CallRecord record) {
        for (int i = 0; i < callLogItems.size(); i++) {
            CallLogItem current = callLogItems.get(i);
            if (!TextUtils.isEmpty(current.getRecord().getAddress()) && current.getRecord().getAddress().equalsIgnoreCase(record.getAddress())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new adapter is made only when items exist. Otherwise the list is hidden and both no-data
     * views are shown.
     */
    private void updateUi() {
        if (callLogItems != null && callLogItems.size() > 0) {
            adapter = new RecentLocationAdapter(getActivity(), callLogItems);
        }
        if (recyclerView != null && adapter != null && callLogItems != null && callLogItems.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
            rootView.findViewById(com.dravilix.calltracerandlocationtracker.R.id.layout_no_location_data).setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            TextView textViewNoData = (TextView) rootView.findViewById(com.dravilix.calltracerandlocationtracker.R.id.textview_no_call_log);
            textViewNoData.setVisibility(View.VISIBLE);
            rootView.findViewById(com.dravilix.calltracerandlocationtracker.R.id.layout_no_location_data).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Longest total duration first. Collections.sort is stable, so ties keep their first-seen
     * order.
     */
    private void sortByDuration() {
        Collections.sort(callLogItems, new Comparator<CallLogItem>() {
            @Override
            public int compare(CallLogItem left, CallLogItem right) {
                return Long.compare(right.getDuration(), left.getDuration());
            }
        });
    }

    /**
     * Queries, groups and sorts off the main thread. Only onPreExecute and onPostExecute touch
     * views.
     */
    private class CallLogLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("km", "ReadLocationTask doInBackground");
            switch (callType) {
                case 12:
                    callLogRecords = repository.getRecords(buildQuery(AppConstants.dayOffset, AppConstants.weekRangeDays));
                    buildCallLogItems();
                    sortByDuration();
                    break;
                case 22:
                    callLogRecords = repository.getRecords(buildQuery(AppConstants.dayOffset, AppConstants.monthRangeDays));
                    buildCallLogItems();
                    sortByDuration();
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            // Defers updateUi to a later pass of the main loop. Any exception it throws is printed
            // and swallowed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateUi();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            super.onPostExecute(result);
        }
    }

}
