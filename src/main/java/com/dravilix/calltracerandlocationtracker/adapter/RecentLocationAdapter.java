/*
 * RecyclerView adapter that shows each CallLogItem's address with its duration formatted as hours
 * and minutes, in the same row layout as CommonLocationsAdapter.
 */
package com.dravilix.calltracerandlocationtracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.model.CallLogItem;

import java.util.ArrayList;

public class RecentLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CallLogItem> locations;

    public RecentLocationAdapter(Context context, ArrayList<CallLogItem> list) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        locations = list;
    }

    /**
     * Seconds are dropped and hours wrap at 24: 5,430,000 ms is 5430 s, which is 90 minutes,
     * giving "01:30"; 90,000,000 ms (25 h) gives "01:00".
     */
    public static String formatDuration(long timeInMillis) {

        long secondsTotal  = timeInMillis /1000;
        long minutes = secondsTotal / 60 % 60;
        long hours   = secondsTotal / 3600 % 24;

        return String.format("%02d:%02d", hours, minutes);
    }
    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CallLogItem callLogItem = locations.get(position);
        // A null item leaves the recycled row showing whatever text it had before.
        if (callLogItem != null) {
            View itemView = holder.itemView;
            TextView textview_address = itemView.findViewById(R.id.textview_address);
            TextView textview_count = itemView.findViewById(R.id.textview_count);

            textview_address.setText(callLogItem.getRecord().getAddress());
            textview_count.setText(formatDuration(callLogItem.getDuration())+"");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView = inflater.inflate(R.layout.row_common_locations, parent, false);
        return new RecyclerView.ViewHolder(newView) {
        };
    }
}
