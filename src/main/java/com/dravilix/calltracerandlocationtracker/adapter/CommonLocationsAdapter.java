/*
 * RecyclerView adapter that fills one row_common_locations row per CallLogItem, looking the views
 * up again on every bind.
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

/**
 * Lists each CallLogItem's address with its count. The list is kept by reference, not copied.
 */
public class CommonLocationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CallLogItem> locations;

    public CommonLocationsAdapter(Context context, ArrayList<CallLogItem> list) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        locations = list;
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
            // Appending "" makes a String, so setText(CharSequence) is used; an int passed on its
            // own would be read as a string resource id.
            textview_count.setText(callLogItem.getCount() + "");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView = inflater.inflate(R.layout.row_common_locations, parent, false);
        // ViewHolder is abstract, so an empty anonymous subclass is used.
        return new RecyclerView.ViewHolder(newView) {
        };
    }
}
