/*
 * Shows stored records from the local database grouped by address, with a visit count and summed
 * time gap for each group, as a list sorted by count. When the view is created, setupViews either
 * starts a background load or, if records are already held, groups them again on the main thread.
 * The load reads logType to pick a week or month window, queries DatabaseHelper, groups the rows
 * into entries and sorts them. onPostExecute then renders the result through updateView.
 * setLogType has to be called before the view is created, because the task reads logType without a
 * default.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.adapter.CommonLocationsAdapter;
import com.dravilix.calltracerandlocationtracker.database.DatabaseHelper;
import com.dravilix.calltracerandlocationtracker.location.AppConstants;
import com.dravilix.calltracerandlocationtracker.model.CallLogItem;
import com.dravilix.calltracerandlocationtracker.model.CallRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class CallLogFragment extends BaseFragment {

	private View rootView;
	private RecyclerView recyclerView;
	private DatabaseHelper repository;
	private CommonLocationsAdapter adapter;
	private ArrayList<CallRecord> records;

	/**
	 * 12 selects the week range and 22 the month range; any other value leaves records null, so
	 * the empty-data layout is shown.
	 */
	private int logType;

    private ArrayList<CallLogItem> entries;

	private CallLogLoadTask loadTask;
	private ProgressBar progressBar;
	private Handler handler;

	private void setupViews() {
		handler = new Handler();
		repository = DatabaseHelper.getInstance(getContext());
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewCallLog);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);

		progressBar = (ProgressBar) rootView
				.findViewById(R.id.progressBar);

        // Recreated on every view creation, so grouping the held records again starts from zero
        // instead of doubling the counts.
        entries = new ArrayList<CallLogItem>();

		// Records are loaded only when none are held yet; held ones are grouped and shown again.
		if (records == null) {
			loadTask = new CallLogLoadTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The thread-pool executor lets this load run alongside other AsyncTasks instead
				// of queuing behind them.
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				loadTask.execute();
			}
		} else {
			aggregateRecords();
			sortEntries();
			updateView();
		}
	}

	/**
	 * Walks records in query order and merges each one into the entry with the same address,
	 * incrementing its count and adding the gap to the next record. Example with A at 100, B at
	 * 160 and A at 200: A gets count 2 and total 60 (160-100, plus 0 for the last row), and B gets
	 * count 1 and total 40.
	 */
	private void aggregateRecords() {
		for (int i = 0; i < records.size(); i++) {
			CallRecord cr = records.get(i);
			int index = findEntryIndex(cr);
			if (index != -1) {
				CallLogItem entry = entries.get(index);
				entry.setCount(entry.getCount() + 1);
				// The gap is measured to the next row in the list, whatever its address, not to
				// the next row with the same address.
				long diff = durationBetween(i);
				entry.setTotalDuration(entry.getTotalDuration() + diff);
				entries.set(index, entry);
			} else {
                CallLogItem newEntry = new CallLogItem();
				newEntry.setCount(newEntry.getCount() + 1);
				long diff = durationBetween(i);
				newEntry.setRecord(cr);
				newEntry.setTotalDuration(newEntry.getTotalDuration() + diff);
				entries.add(newEntry);
			}
		}
	}

	/**
	 * Date strings are parsed as long millisecond values, so a non-numeric date throws
	 * NumberFormatException; the last record has no successor and contributes 0.
	 */
	private long durationBetween(int index) {
		if (index < records.size() - 1) {
			return Long.parseLong(records.get(index + 1).getDate())
					- Long.parseLong(records.get(index).getDate());
		}
		return 0;
	}

	// Index of the entry already grouped under the same address, or -1
	private int findEntryIndex(CallRecord record) {
		for (int i = 0; i < entries.size(); i++) {
			// Entries with an empty address never match, so every record whose address is empty or
			// null becomes its own entry.
			if (!TextUtils.isEmpty(entries.get(i).getRecord().getAddress())
					&& entries.get(i).getRecord().getAddress().equalsIgnoreCase(record.getAddress())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds a query for rows whose date lies between local midnight minus range days and local
	 * midnight minus (offset-1) days. Example with offset 0 and range 7: from seven days before
	 * today's midnight up to tomorrow's midnight. Rows are filtered by the current accuracy mode
	 * and ordered by id, and that order is what durationBetween relies on.
	 */
	private String buildQuery(int offset, int range) {

		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);
		int hour = 0;
		int mins = 0;
		int secs = 0;

		// Setting the time to 00:00:00 and milliseconds to 0 makes startDate today's local
		// midnight.
		calendar.set(year, month, day, hour, mins,
				secs);
		calendar.set(Calendar.MILLISECOND, 0);

		long startDate = calendar.getTimeInMillis();

		// 86400000L is one day in milliseconds; the long literal makes range * day a long product
		// and keeps it from overflowing int.
		return " SELECT * FROM FamilyTracker"
				+ " WHERE date"
				+ " BETWEEN "
				+ (startDate - (range * 86400000L))
				+ " AND "
				+ (startDate - ((offset - 1) * 86400000L))
				+ " AND accuracy_mode"
				+ " = "
				+ AppConstants.accuracyMode
				+ " ORDER BY id"
				+ " ASC;";
	}

	public void setLogType(int type) {
		logType = type;
	}

	/**
	 * Runs the query, grouping and sorting off the main thread; the progress bar stays visible
	 * from onPreExecute until onPostExecute.
	 */
	private class CallLogLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Log.e("km", "ReadLocationTask doInBackground");
			// Both cases use the same offset and only differ in the window length.
			switch (logType) {
				case 12:
					records = repository.getRecords(buildQuery(AppConstants.dayOffset, AppConstants.weekRangeDays));

					aggregateRecords();

					sortEntries();
					break;
				case 22:
					records = repository.getRecords(buildQuery(AppConstants.dayOffset, AppConstants.monthRangeDays));

					aggregateRecords();

					sortEntries();
					break;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.setVisibility(View.GONE);

			// updateView is posted to the handler, and any exception it throws is printed instead
			// of ending the app.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						updateView();
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				}
			});
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sorts by count, largest first; Collections.sort is stable, so groups with equal counts keep
	 * the order they were first seen in.
	 */
	private void sortEntries() {
		Collections.sort(entries, new Comparator<CallLogItem>() {
			@Override
			public int compare(CallLogItem c1, CallLogItem c2) {
				return c2.getCount() - c1.getCount();
			}
		});
	}

	/**
	 * Puts a new adapter on the list only when there are entries; otherwise it hides the list and
	 * the call-log text view and shows the no-data layout.
	 */
	private void updateView() {

		if (entries != null && entries.size() > 0) {
			adapter = new CommonLocationsAdapter(getActivity(), entries);
		}

		if (recyclerView != null
				&& adapter != null
				&& entries != null && entries.size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			recyclerView.setAdapter(adapter);
			rootView.findViewById(R.id.layout_no_location_data).setVisibility(
					View.GONE);
		} else {
			recyclerView.setVisibility(View.GONE);
			rootView.findViewById(R.id.textview_no_call_log).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_no_location_data).setVisibility(
					View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters from the container are not applied.
		rootView = inflater.inflate(R.layout.fragment_call_log_list, null);

		setupViews();

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Cancels a load that is still running, with interruption, so it does not write into a
		// fragment that has been destroyed.
		if (loadTask != null) {
			if (!loadTask.isCancelled()) {
				loadTask.cancel(true);
			}
		}
		super.onDestroy();
	}
}
