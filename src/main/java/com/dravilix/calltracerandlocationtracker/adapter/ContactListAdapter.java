/*
 * Binds a list of ContactInfo items in which some entries are ad placeholders. Ad items hide the
 * contact views and fill a native ad container sized to a third of the screen height. Contact
 * items show name, number, photo and location. When an item has no location yet, ContactLookupTask
 * resolves its number and location in the background, writes them back onto the ContactInfo and
 * updates the row only if the row still shows that item. The map icon opens
 * LocationTrackerMapScreen from the item's stored coordinates or from the CallInfo left on the
 * icon's tag. A row tap opens TracerNumberDetailScreen with an internationalized number.
 */
package com.dravilix.calltracerandlocationtracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.admob.NativeAdManager;
import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.LocationTrackerMapScreen;
import com.dravilix.calltracerandlocationtracker.TracerNumberDetailScreen;
import com.dravilix.calltracerandlocationtracker.util.phone.AppShare;
import com.dravilix.calltracerandlocationtracker.lookup.CallInfo;
import com.dravilix.calltracerandlocationtracker.lookup.ContactImageLoader;
import com.dravilix.calltracerandlocationtracker.lookup.ContactInfo;
import com.dravilix.calltracerandlocationtracker.lookup.ContactLookup;
import com.dravilix.calltracerandlocationtracker.lookup.PhoneNumberLookup;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * lastNumber is overwritten by binds and clicks alike, so it holds only the latest value.
     */
    private String contactLocation, lastNumber;
    private List<ContactInfo> contacts;
    private final Activity activity;
    /**
     * A third of the display height, set in onCreateViewHolder, which always runs before any row
     * is bound.
     */
    private int itemHeight;

    /**
     * Replaces the list reference without notifying; the caller must notify the adapter of the
     * change.
     */
    public void setContacts(ArrayList<ContactInfo> contacts) {
        this.contacts = contacts;
    }

    public ContactListAdapter(Activity activity, List<ContactInfo> newList, ContactImageLoader in) {
        contacts = newList;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {


        View itemView = holder.itemView;

        TextView textview_contact_name = itemView.findViewById(R.id.textview_contact_name);
        TextView textview_contact_number = itemView.findViewById(R.id.textview_contact_number);
        TextView textview_contact_location = itemView.findViewById(R.id.textview_contact_location);
        ImageView imageview_contact_image = itemView.findViewById(R.id.imageview_contact_image);
        ImageView imageView_map_view = itemView.findViewById(R.id.imageView_map_view);

        RelativeLayout frameLayoutAd = itemView.findViewById(R.id.adViewBottom);
        // Names the item the row shows now, so a lookup started for an earlier item leaves it alone.
        textview_contact_number.setTag(contacts.get(position));

        // Ad items set the container to itemHeight, for example 640 px on a 1920 px tall display.
        if (contacts.get(position) != null && contacts.get(position).isAd()) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = itemHeight;
            frameLayoutAd.setVisibility(View.VISIBLE);
            frameLayoutAd.setLayoutParams(params);

            NativeAdManager.showPendingAd(frameLayoutAd, activity);
            imageview_contact_image.setVisibility(View.GONE);
            textview_contact_name.setVisibility(View.GONE);
            textview_contact_location.setVisibility(View.GONE);
            textview_contact_number.setVisibility(View.GONE);
            imageView_map_view.setVisibility(View.GONE);

        } else {

            // The number view is shown only when the item has a number; otherwise it is hidden
            // until the lookup task finds one.
            frameLayoutAd.setVisibility(View.GONE);
            imageView_map_view.setVisibility(View.VISIBLE);

            imageview_contact_image.setVisibility(View.VISIBLE);
            textview_contact_name.setVisibility(View.VISIBLE);
            textview_contact_location.setVisibility(View.VISIBLE);

            if (contacts.get(position).getName() != null) {
                textview_contact_name.setText(contacts.get(position).getName());
            }
            if (contacts.get(position).getNumber() != null) {
                lastNumber = contacts.get(position).getNumber();
                textview_contact_number.setText(contacts.get(position).getNumber());
                textview_contact_number.setVisibility(View.VISIBLE);
                // The photo URI is looked up once by number and cached on the item, so later binds
                // skip the query.
                if (contacts.get(position).getPhotoUri() == null) {
                    Uri image_uri = ContactLookup.getPhotoUriByNumber(activity, contacts.get(position).getNumber());
                    contacts.get(position).setPhotoUri(image_uri);
                }
            } else {
                textview_contact_number.setVisibility(View.GONE);
            }

            if (contacts.get(position).getPhotoUri() != null)
                imageview_contact_image.setImageURI(contacts.get(position).getPhotoUri());
            else
                imageview_contact_image.setImageResource(R.drawable.ic_contact_nopicture);
            // If the URI yields no drawable, the placeholder is used instead.
            if (imageview_contact_image.getDrawable() == null)
                imageview_contact_image.setImageResource(R.drawable.ic_contact_nopicture);

            // Placeholder text stays until a cached or looked-up location replaces it.
            textview_contact_location.setText(R.string.loading_dialoge);
            imageView_map_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LocationTrackerMapScreen.class);
                    // Coordinates written onto the item by the lookup take priority; otherwise the
                    // CallInfo that onPostExecute stored as the icon's tag is used; with neither,
                    // the map opens without extras.
                    if (contacts != null && contacts.get(position) != null && contacts.get(position).getLatitude() != null && contacts.get(position).getLongitude() != null) {
                        intent.putExtra("latitude", contacts.get(position).getLatitude());
                        intent.putExtra("longitude", contacts.get(position).getLongitude());
                        intent.putExtra("city", contacts.get(position).getLocation());

                        if (contacts.get(position).getName() != null) {
                            intent.putExtra("name", contacts.get(position).getName());
                        }
                        if (contacts.get(position).getNumber() != null) {
                            lastNumber = contacts.get(position).getNumber();
                            intent.putExtra("number", contacts.get(position).getNumber());
                        }
                        if (contacts.get(position).getPhotoUri() != null) {
                            intent.putExtra("photo", contacts.get(position).getPhotoUri());
                        }
                    } else {
                        CallInfo callInfo = (CallInfo) v.getTag();
                        if (callInfo != null) {
                            intent.putExtra("latitude", callInfo.getLat());
                            intent.putExtra("longitude", callInfo.getLon());
                            intent.putExtra("city", callInfo.getCity());
                        }
                    }
                    activity.startActivity(intent);
                }
            });

            // Every bind of an item that still has no location starts a new lookup task with the
            // item's id.
            if (contacts.get(position).getLocation() != null) {
                textview_contact_location.setText(contacts.get(position).getLocation());
            } else {
                ContactLookupTask contactLookupTask = new ContactLookupTask(textview_contact_location, textview_contact_number, position, imageView_map_view);
                contactLookupTask.execute(contacts.get(position).getId());
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            private String contactName;

            @Override
            public void onClick(View v) {

                // Taps on ad rows do nothing.
                if (contacts.get(position) != null && contacts.get(position).isAd())
                    return;

                // Order: the item's own number, else one resolved from the contact id, then
                // conversion to international form if it lacks a leading "+".
                if (contacts.get(position).getNumber() != null)
                    lastNumber = contacts.get(position).getNumber();
                else
                    lastNumber = null;
                if (lastNumber == null) {
                    lastNumber = AppShare.getNumberForId(activity, contacts.get(position).getId());
                }
                if (lastNumber != null && !lastNumber.startsWith("+")) {
                    lastNumber = AppShare.toInternationalNumber(lastNumber, activity);
                }

                // A null number or one shorter than 10 characters opens nothing; for example,
                // "+1234567890" (11 characters) passes.
                if (lastNumber != null && lastNumber.length() >= 10) {
                    contactName = contacts.get(position).getName();
                    contactLocation = contacts.get(position).getLocation();
                    Intent intent = new Intent(activity, TracerNumberDetailScreen.class);
                    intent.putExtra("textviewContactName", contactName);
                    intent.putExtra("phoneNumber", lastNumber);
                    intent.putExtra("contactLocation", contactLocation);

                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

       Context context =  parent.getContext();
        itemHeight = context.getResources().getDisplayMetrics().heightPixels / 3;

        LayoutInflater inflater = (LayoutInflater)
                parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View newView = inflater.inflate(R.layout.contact_list_item, parent, false);
        return new RecyclerView.ViewHolder(newView) {
        };    }
    @Override
    public int getItemViewType(int position) {
        // A single view type is used for ads and contacts alike, so each bind branch must set the
        // visibility of every view it relies on.
        return 0;
    }

    /**
     * Resolves a contact id to a number and a CallInfo off the main thread. The results go to the
     * item that was at position, and to the views captured when the row was bound while the row
     * still shows that item.
     */
    private class ContactLookupTask extends AsyncTask<String, String, CallInfo> {
        private TextView addressView;
        private TextView numberView;
        private int position;
        private ImageView mapView;
        /**
         * Captured at construction, so a later change to the list does not redirect this result to
         * another item.
         */
        private final ContactInfo item;

        public ContactLookupTask(TextView addressText, TextView numberText, int pos, ImageView mapIcon) {
            addressView = addressText;
            position = pos;
            item = contacts.get(pos);
            numberView = numberText;
            mapView = mapIcon;

        }

        @Override
        protected CallInfo doInBackground(String... values) {

            // values[0] is the contact id passed to execute.
            String number = AppShare.getNumberForId(activity, values[0]);

            if (number != null && !number.startsWith("+")) {
                number = AppShare.toInternationalNumber(number, activity);
            }
            // The normalized number is stored on the CallInfo so onPostExecute can copy it back to
            // the item.
            CallInfo info = PhoneNumberLookup.resolveSimpleNumber(number, activity);
            info.setNumber(number);
            return info;
        }

        @Override
        protected void onPostExecute(CallInfo result) {
            // Identity check against the tag set in onBindViewHolder; false means the row has been
            // rebound to another item.
            boolean shown = numberView.getTag() == item;
            String location = "";
            // The item is updated only when a tel circle is present; city "Pune" with circle
            // "Maharashtra" gives "Pune , Maharashtra", and without a city only the circle is
            // shown.
            if (result != null && result.getTelCircle() != null) {
                if (position < contacts.size()) {

                    item.setNumber(result.getNumber());
                    if (result.getCity() != null) {
                        location = result.getCity() + " , ";
                    }
                    location += result.getTelCircle();
                    item.setLocation(location);
                    if (shown) {
                        addressView.setText(location);
                        addressView.setTag(result);
                    }

                    if (shown && result.getNumber() != null) {
                        numberView.setText(result.getNumber());
                        numberView.setVisibility(View.VISIBLE);
                    }
                    item.setLatitude(result.getLat());
                    item.setLongitude(result.getLon());

                }
            } else if (shown) {
                addressView.setText(R.string.unknown_text);
            }
            // The tag is set even without a tel circle, so the map click fallback can still use
            // its coordinates.
            if (shown && result != null) {
                mapView.setTag(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }
}
