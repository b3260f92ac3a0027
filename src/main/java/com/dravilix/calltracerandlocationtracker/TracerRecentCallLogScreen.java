/*
 * Shows one call log entry: contact name or bare number, call time, duration, call type icon,
 * photo, resolved location and nearby cities. onCreate locks portrait, inflates the layout and
 * calls bindCallData, which reads the call extras, looks up every view and calls updateViews.
 * onNewIntent repeats bindCallData, so a reused instance is refreshed with the new call.
 * updateViews picks one of two layouts depending on whether the contacts lookup finds a name, and
 * starts ContactInfoTask to fill the location views off the main thread. The photo and location
 * views carry a number as their tag so late async results can be matched to the number now shown.
 */
package com.dravilix.calltracerandlocationtracker;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ads.admob.NativeAdManager;

import com.dravilix.calltracerandlocationtracker.lookup.CallInfo;
import com.dravilix.calltracerandlocationtracker.lookup.ContactImageLoader;
import com.dravilix.calltracerandlocationtracker.lookup.ContactLookup;
import com.dravilix.calltracerandlocationtracker.lookup.PhoneNumberLookup;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class TracerRecentCallLogScreen extends AppCompatActivity {

    /**
     * Read from the intent in milliseconds; updateViews divides by 1000 before formatting.
     */
    private long callDuration;
    private String contactName;
    private ContactImageLoader imageLoader;
    private long callTime;
    private int callType;
    private int visitCount = 0;
    private String number = null;
    private ImageView photoView;
    private TextView nameView;
    private TextView numberView;
    private TextView timeView;
    private TextView durationView;
    private ImageView callTypeView;
    private TextView citiesView;
    private TextView numberView2;
    private TextView durationView2;
    private TextView timeView2;
    private ImageView callTypeView2;
    private TextView locationView;

    /**
     * Splits a count of seconds into zero-padded hours, minutes and seconds, with hours not capped
     * at 24. Example: 3725 gives hours 1 and total minutes 62, so minutes2 is 62 - 60 = 2 and
     * seconds are 3725 - 120 - 3600 = 5, giving "01:02:05". 90000 gives "25:00:00".
     */
    public static String formatDuration(long seconds) {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        long hours = timeUnit.toHours(seconds);
        long minutes = timeUnit.toMinutes(seconds);
        TimeUnit timeUnit2 = TimeUnit.HOURS;
        long minutes2 = minutes - timeUnit2.toMinutes(hours);
        return String.format("%02d:%02d:%02d", hours, minutes2, (seconds - TimeUnit.MINUTES.toSeconds(minutes2)) - timeUnit2.toSeconds(hours));
    }

    /**
     * Builds 12-hour clock text. Hours above 12 have 12 subtracted and are marked PM, hour 0 shows
     * as 12 AM, and the noon hour takes its own branch, also PM. Minutes below 10 are zero-padded
     * and hours are not. Example: 14:05 gives "2 : 05 PM".
     */
    private String formatCallTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (hour != 12) {
            String amPm = "AM";
            if (hour == 0) {
                hour = 12;
            } else if (hour > 12) {
                hour -= 12;
                amPm = "PM";
            }
            if (minute < 10) {
                return hour + " : 0" + minute + " " + amPm;
            }
            return hour + " : " + minute + " " + amPm;
        } else if (minute > 9) {
            return hour + " : " + minute + " PM";
        } else {
            return hour + " : 0" + minute + " PM";
        }
    }

    private void bindCallData(Intent intent) {
        this.number = intent.getStringExtra("number");
        // Missing extras fall back to a time one second before now, a missed call and zero
        // duration.
        this.callTime = intent.getLongExtra("call_time", System.currentTimeMillis() - 1000);
        this.callType = intent.getIntExtra("call_type", CallLog.Calls.MISSED_TYPE);
        this.callDuration = intent.getLongExtra("call_duration", 0);
        this.nameView = (TextView) findViewById(R.id.tv_contact_name);
        this.numberView = (TextView) findViewById(R.id.tv_contact_number);
        this.timeView = (TextView) findViewById(R.id.tv_contact_time);
        this.durationView = (TextView) findViewById(R.id.tv_contact_duration);
        this.photoView = (ImageView) findViewById(R.id.iv_contact_image);
        this.callTypeView = (ImageView) findViewById(R.id.iv_call_type);
        this.locationView = (TextView) findViewById(R.id.tv_contact_location);
        this.citiesView = (TextView) findViewById(R.id.tv_contact_cities);
        this.numberView2 = (TextView) findViewById(R.id.tv_contact_number_2);
        this.durationView2 = (TextView) findViewById(R.id.tv_contact_duration_2);
        this.timeView2 = (TextView) findViewById(R.id.tv_contact_time_2);
        this.callTypeView2 = (ImageView) findViewById(R.id.iv_call_type_2);
        // A new loader is built on every bind, including each onNewIntent, and is given the
        // no-picture drawable.
        this.imageLoader = new ContactImageLoader(getApplicationContext(), ContextCompat.getDrawable(this, R.drawable.ic_contact_nopicture));
        updateViews();
        // The native ad is requested again on every bind.
        NativeAdManager.showNativeAd(this, (FrameLayout) findViewById(R.id.adViewBottom));
    }

    private void dialNumber(CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            Toast.makeText(this, R.string.contact_has_no_number, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(charSequence.toString())));
        startActivity(intent);
        // The screen closes after handing off to the dialer; an empty number keeps it open and
        // shows a toast.
        finish();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.label_call_tracer) + " - " + getString(R.string.recent_calls));
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
    }

    public void updateViews() {
        // Nothing is updated for a null or empty number, so the views keep their layout defaults
        // or the previous call's values.
        if (!(this.number == null || TextUtils.isEmpty(this.number))) {
            this.contactName = ContactLookup.getDisplayNameByNumber(this, this.number);
            // A "-1" or empty result from addCountryCode is shown as blank text and sent to the
            // location lookup as an empty string.
            String addCountryCode = ContactLookup.addCountryCode(this.number, this);
            // A contact name selects the layout with name and photo; otherwise the second layout
            // shows only number, duration, call type and time.
            if (!TextUtils.isEmpty(this.contactName)) {
                findViewById(R.id.layout_contact_available).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_contact_unavailable).setVisibility(View.GONE);
                this.nameView.setText(TextUtils.isEmpty(this.contactName) ? getString(R.string.unknown) : this.contactName);
                this.timeView.setText(this.callTime == 0 ? getString(R.string.not_contacted) : formatCallTime(this.callTime));
                this.numberView.setText((TextUtils.equals(addCountryCode, "-1") || TextUtils.isEmpty(addCountryCode)) ? "" : addCountryCode);
                this.durationView.setText(formatDuration(this.callDuration / 1000));
                // Incoming, outgoing and missed each set their own icon; any other type leaves the
                // icon as it was.
                if (this.callType != CallLog.Calls.INCOMING_TYPE) {
                    if (this.callType != CallLog.Calls.OUTGOING_TYPE) {
                        if (this.callType == CallLog.Calls.MISSED_TYPE) {
                            this.callTypeView.setImageResource(R.drawable.ic_call_missed);
                        }
                    } else {
                        this.callTypeView.setImageResource(R.drawable.ic_call_made);
                    }
                } else {
                    this.callTypeView.setImageResource(R.drawable.ic_call_received);
                }
                // The tag records which number the photo view is waiting for; the callback
                // compares against it so an image arriving after a rebind to another number is
                // dropped.
                this.photoView.setTag(addCountryCode);
                Drawable loadDrawable = this.imageLoader.loadDrawable(addCountryCode, new ContactImageLoader.ImageCallback() {
                    @Override
                    public void onImageLoaded(Drawable drawable, String loadedNumber) {
                        // Only apply the image if the view still shows the same number
                        if (TextUtils.equals(loadedNumber, (String) TracerRecentCallLogScreen.this.photoView.getTag())) {
                            TracerRecentCallLogScreen.this.photoView.setImageDrawable(drawable);
                        }
                    }
                });
                // loadDrawable's immediate return value is shown now; the callback may replace it
                // later.
                this.photoView.setImageDrawable(loadDrawable);
            } else {
                findViewById(R.id.layout_contact_available).setVisibility(View.GONE);
                findViewById(R.id.layout_contact_unavailable).setVisibility(View.VISIBLE);
                this.numberView2.setText((TextUtils.equals(addCountryCode, "-1") || TextUtils.isEmpty(addCountryCode)) ? "" : addCountryCode);
                this.durationView2.setText(formatDuration(this.callDuration / 1000));
                if (this.callType != CallLog.Calls.INCOMING_TYPE) {
                    if (this.callType != CallLog.Calls.OUTGOING_TYPE) {
                        if (this.callType == CallLog.Calls.MISSED_TYPE) {
                            this.callTypeView2.setImageResource(R.drawable.ic_call_missed);
                        }
                    } else {
                        this.callTypeView2.setImageResource(R.drawable.ic_call_made);
                    }
                } else {
                    this.callTypeView2.setImageResource(R.drawable.ic_call_received);
                }
                this.timeView2.setText(this.callTime == 0 ? getString(R.string.not_contacted) : formatCallTime(this.callTime));
            }
            // ContactInfoTask sets this tag to the resolved number, so a rebind to the same number
            // skips a second lookup.
            if (this.locationView.getTag() != null && this.locationView.getTag().equals(addCountryCode)) {
                // The view still shows the location resolved for this number.
            } else {
                new ContactInfoTask(this.locationView).execute(TextUtils.equals(addCountryCode, "-1") || TextUtils.isEmpty(addCountryCode) ? "" : addCountryCode);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.visitCount >= 2) {
            startActivity(new Intent(this, TracerHomeScreen.class));
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With portrait fixed, rotation does not recreate the activity and rerun bindCallData.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_tracer_recentcalllog);
        setupToolbar();
        if (getIntent() != null) {
            bindCallData(getIntent());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recent_call_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            bindCallData(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId == R.id.action_call_contact) {
                dialNumber(this.number);
            }
        } else {
            // The up arrow always goes to the home screen and closes this one, unlike the back
            // button.
            startActivity(new Intent(this, TracerHomeScreen.class));
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private class ContactInfoTask extends AsyncTask<String, String, CallInfo> {
        /**
         * The view captured when the task is created; the result is written there when the task
         * finishes.
         */
        private TextView targetView;

        public ContactInfoTask(TextView textView) {
            this.targetView = textView;
        }

        @Override
        protected CallInfo doInBackground(String... numbers) {
            // Runs on a worker thread; an empty string arrives here when the number was "-1" or
            // empty.
            return PhoneNumberLookup.resolveNumber(TracerRecentCallLogScreen.this, numbers[0]);
        }

        @Override
        protected void onPostExecute(CallInfo callInfo) {
            // No result or no telecom circle shows the unknown text and leaves the tag unchanged,
            // so the next updateViews for the same number queries again.
            if (callInfo == null || callInfo.getTelCircle() == null) {
                this.targetView.setText(R.string.unknown);
            } else {
                StringBuilder sb = new StringBuilder();
                // A known city prefixes the circle: city "A" and circle "B" give "A, B".
                sb.append(callInfo.getCity() != null ? callInfo.getCity() + ", " : "");
                sb.append(callInfo.getTelCircle());
                this.targetView.setText(sb.toString());
                this.targetView.setTag(callInfo.getNumber());
                String moreCities = callInfo.getMoreCities();
                if (!TextUtils.isEmpty(moreCities)) {
                    // A comma-separated list becomes one city per line, so "A,B,C" shows three
                    // lines; without a list the circle alone is shown.
                    TracerRecentCallLogScreen.this.citiesView.setText(moreCities.replace(",", "\n"));
                } else {
                    TracerRecentCallLogScreen.this.citiesView.setText(callInfo.getTelCircle());
                }
            }
            super.onPostExecute(callInfo);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
