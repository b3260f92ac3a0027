/*
 * Two switches, each saved to AppPreferences as soon as it changes. Turning either one off also
 * schedules the one-day alarm that turns settings back on.
 */
package com.dravilix.calltracerandlocationtracker;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.dravilix.calltracerandlocationtracker.lookup.AlarmScheduler;
import com.dravilix.calltracerandlocationtracker.lookup.AppPreferences;

/**
 * Location tracker settings: the notification and location tracker switches, stored at once; a
 * switch turned off comes back on a day later (EnableAllPreferencesAlarmReceiver).
 */
public class TracerLocationTrackerSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_tracker_setting);

        CompoundButton notifications = findViewById(R.id.switch_notifications);
        // The saved state is set before the listener is attached, so the initial setChecked
        // neither writes a preference nor schedules an alarm.
        notifications.setChecked(AppPreferences.isNotificationEnabled(this));
        notifications.setOnCheckedChangeListener((button, checked) -> {
            AppPreferences.setNotificationEnabled(this, checked);
            // Only turning off schedules; turning on leaves any pending alarm in place.
            if (!checked) AlarmScheduler.scheduleEnableAllPreferences(this);
        });

        CompoundButton tracker = findViewById(R.id.switch_location_tracker);
        // The tracker switch is stored as show_map.
        tracker.setChecked(AppPreferences.isMapShown(this));
        tracker.setOnCheckedChangeListener((button, checked) -> {
            AppPreferences.setShowMap(this, checked);
            if (!checked) AlarmScheduler.scheduleEnableAllPreferences(this);
        });
    }
}
