/*
 * Backs a list of saved location records with rows that show an address or label, a time and a
 * date, plus four actions: open on a map, edit, share as text, and delete after confirmation. A
 * row whose stored address is still the no-address string gets an AddressLookupTask. That task
 * reverse-geocodes the coordinates off the main thread, writes the result into the list item and
 * its FamilyTracker row, and copies a label from an earlier record with the same address. The
 * items list is shared by the adapter, its click handlers and the lookup tasks, and row views keep
 * their position in view tags.
 */
package com.dravilix.calltracerandlocationtracker.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.calltracerandlocationtracker.EditLocationActivity;
import com.dravilix.calltracerandlocationtracker.LocationTrackerMapScreen;
import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.database.DatabaseHelper;
import com.dravilix.calltracerandlocationtracker.location.GeoUtils;
import com.dravilix.calltracerandlocationtracker.model.CallRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Held by reference, so deletes made here also shrink the caller's list.
     */
    ArrayList<CallRecord> items;
    Context context;


    public LocationListAdapter(Context context, ArrayList<CallRecord> records) {
        this.context = context;
        this.items = records;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    // Most recent saved location with a label for the given address
    private CallRecord findLocationByAddress(String address) {
        // sqlEscapeString quotes and escapes the address, so it is embedded as a single SQL string
        // literal.
        return DatabaseHelper.getInstance(context).getLocation(
                " SELECT * FROM FamilyTracker WHERE address_label IS NOT NULL  AND address = "
                        + DatabaseUtils.sqlEscapeString(address) + " ORDER BY id DESC;");
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id; it is not the database id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        // A recycled row is reused, but the lookups, texts, tags and listeners below are redone on
        // every call, so the row gets this position's data.
        if (convertView == null) {

            view = inflater.inflate(R.layout.list_data, null);
        } else {
            view = convertView;
        }


        final CallRecord item = (CallRecord) getItem(position);
        TextView address = view.findViewById(R.id.textView_address);
        TextView time = view.findViewById(R.id.textView_time);
        TextView date = view.findViewById(R.id.textView_date);
        ImageView editLocation = view.findViewById(R.id.imageView_edit_location);
        ImageView shareLocation = view.findViewById(R.id.imageView_share_location);
        ImageView deleteLocation = view.findViewById(R.id.imageView_delete_location);
        String address_str = item.getAddress();
        String address_label = item.getAddressLabel();
        // The placeholder is set first so that a recycled row does not keep the previous item's
        // address.
        address.setText(view.getResources().getString(R.string.no_address_found));

        // A stored address equal to the no-address string (case ignored) marks a record that has
        // not been geocoded. A lookup starts each time such a row is bound, until some other
        // result is stored. Otherwise a non-empty label is shown in place of the raw address.
        if (!TextUtils.isEmpty(address_str) && address_str.equalsIgnoreCase(context.getString(R.string.no_address_found))) {
            address.setText(view.getResources().getString(R.string.no_address_found));
            final Location location = new Location("");
            // Coordinates are stored as strings, and parseDouble throws if either one is not
            // numeric.
            location.setLatitude(Double.parseDouble(item.getLatitude()));
            location.setLongitude(Double.parseDouble(item.getLongitude()));
            if (position < items.size())
                new AddressLookupTask(address, position).execute(location);
        } else {
            if (!TextUtils.isEmpty(address_label)) {
                address.setText(address_label);
            } else {
                address.setText(address_str);
            }
        }

        // Each clickable view carries its position as a tag. Listeners read it at click time, and
        // AddressLookupTask compares it with its own item.
        address.setTag(position);
        editLocation.setTag(position);
        shareLocation.setTag(position);
        deleteLocation.setTag(position);
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CallRecord item = (CallRecord) getItem(((int) v.getTag()));
                Intent iMapScreen = new Intent(context, LocationTrackerMapScreen.class);
                // Opens the map at the record's coordinates, passing the raw address (not the
                // label) as the city extra.
                iMapScreen.putExtra("latitude", Double.parseDouble(item.getLatitude()));
                iMapScreen.putExtra("longitude", Double.parseDouble(item.getLongitude()));
                iMapScreen.putExtra("city", item.getAddress());
                context.startActivity(iMapScreen);
            }
        });
        editLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CallRecord item = (CallRecord) getItem(((int) v.getTag()));
                Intent iMapScreen = new Intent(context, EditLocationActivity.class);
                iMapScreen.putExtra("latitude", Double.parseDouble(item.getLatitude()));
                iMapScreen.putExtra("longitude", Double.parseDouble(item.getLongitude()));
                iMapScreen.putExtra("city", item.getAddress());
                // Unlike the map screen, the editor also receives the database id, so it can
                // update this record.
                iMapScreen.putExtra("locationId", item.getId());
                context.startActivity(iMapScreen);
            }
        });
        deleteLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CallRecord item = (CallRecord) getItem(((int) v.getTag()));
                int position = (Integer) v.getTag();
                // Deletion waits for a confirmation dialog, and nothing changes if the user
                // declines.
                confirmDelete(position, item);
            }
        });
        shareLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CallRecord item = (CallRecord) getItem(((int) v.getTag()));
                try {
                    final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // FLAG_ACTIVITY_NEW_TASK allows the start even when context is not an
                    // Activity.
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The text is the raw address, a blank line, then an attribution line with the
                    // app name and a store link built from the package name.
                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, (item.getAddress() + " \n \n" + context.getString(R.string.shared_via_app_prefix) + " : " + context.getString(R.string.app_name) + " " + "https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    sendIntent.setType("text/*");
                    context.startActivity(sendIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The date is a long timestamp stored as a string, and parseLong throws if it is not
        // numeric.
        final long timeStamp = Long.parseLong(item.getDate());
        time.setText(GeoUtils.formatTime(timeStamp));
        date.setText(GeoUtils.formatDate(timeStamp));
        return view;
    }

    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * Shows a non-cancelable yes/no dialog. On yes, the item leaves the in-memory list at
     * position, its FamilyTracker row is deleted by id, and the list redraws. position comes from
     * the tag set at bind time, so it must still index this record when the user confirms.
     */
    private void confirmDelete(int position, CallRecord record) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.txt_delete_confirm).setCancelable(false).setPositiveButton(context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Removing from items before notifyDataSetChanged keeps getCount and getView in
                // step with the deleted row.
                items.remove(position);
                DatabaseHelper.getInstance(context).delete("FamilyTracker", "id = " + record.getId(), null);
                LocationListAdapter.this.notifyDataSetChanged();
            }
        }).setNegativeButton(context.getString(android.R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reverse-geocodes one row's coordinates. The result goes to the list item and its database
     * record, and to the row's TextView while that row still shows the item.
     */
    public class AddressLookupTask extends AsyncTask<Location, Void, String> {
        private TextView addressView;
        /**
         * Captured at construction, so the result lands on the record that was bound even if rows
         * shift before the lookup ends.
         */
        private final CallRecord item;

        public AddressLookupTask(TextView addressView, int position) {
            this.addressView = addressView;
            this.item = items.get(position);
        }

        @Override
        protected String doInBackground(Location... params) {
            // Uses the device locale and asks for at most one result. getFromLocation blocks, so
            // it runs here on the background thread.
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            final Location currentLocation = params[0];
            List<Address> list = null;
            try {
                list = geocoder.getFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
                return context.getString(R.string.no_address_found);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return context.getString(R.string.no_address_found);
            }
            if (list != null && list.size() > 0) {
                for (Address address1 : list) {
                    Log.e("km", address1.toString());
                }
                final Address addr = list.get(0);
                String addressText;

                // The first address line is used whenever the Address has any lines. With none,
                // the text becomes the no-address string and is rebuilt from components below.
                if (addr.getMaxAddressLineIndex() >= 0) {
                    addressText = addr.getAddressLine(0);

                } else if (addr.getMaxAddressLineIndex() >= 1) {
                    addressText = addr.getAddressLine(1);
                } else {
                    addressText = context.getString(R.string.no_address_found);
                }

                // Fills the address_output_string format with street (or else feature name),
                // locality, postal code, admin area and country. Each missing part except country
                // becomes an empty string. For example, an empty street with feature name "Central
                // Park" puts that name in the first slot.
                if (addressText.equals(context.getString(R.string.no_address_found))) {
                    addressText = context.getString(
                            R.string.address_output_string,

                            (!TextUtils.isEmpty(addr.getThoroughfare()) ? (addr.getThoroughfare())
                                    : (!TextUtils.isEmpty(addr.getFeatureName())) ? addr.getFeatureName() : ""),

                            ((!TextUtils.isEmpty(addr.getLocality())) ? addr.getLocality()

                                    : ""),

                            (!TextUtils.isEmpty(addr.getPostalCode()) ? addr.getPostalCode() : ""),
                            (!TextUtils.isEmpty(addr.getAdminArea()) ? addr.getAdminArea() : ""),
                            addr.getCountryName());
                }
                return addressText;
            }
            // An empty or null result list also gives the no-address string.
            return context.getString(R.string.no_address_found);
        }

        @Override
        protected void onPostExecute(String result) {
            // The view's tag holds the position it currently shows. Text is set only if that
            // position still holds this task's item, compared by identity, so a recycled row
            // showing another record keeps its text.
            int shown = (int) addressView.getTag();
            if (shown < items.size() && items.get(shown) == item) addressView.setText(result);
            // The item is updated whatever the row shows, so the result persists even when the
            // view was reused.
            item.setAddress(result);
            if (!TextUtils.isEmpty(result)) {
                // If an earlier saved record with this address has a label, the label is copied so
                // the list shows it in place of the raw address.
                final CallRecord callRecord = findLocationByAddress(result);

                if (callRecord != null && !TextUtils.isEmpty(callRecord.getAddressLabel())) {
                    item.setAddressLabel(callRecord.getAddressLabel());

                }
            }
            // Writes the new address and any copied label back to this record's row, matched by
            // id.
            DatabaseHelper.getInstance(context).update("FamilyTracker", item, "id = " + item.getId(), null);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            addressView.setText(context.getString(R.string.no_address_found));
            super.onPreExecute();
        }
    }

}
