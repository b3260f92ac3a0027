/*
 * Robolectric tests for the location history list and the edit screen, built on LocationTestBase,
 * which stores FamilyTracker rows, opens screens and holds background work. Rows are drawn through
 * the list adapter's getView directly, and records are read back by id with row(int). This lets
 * the tests check both the screen and the database after an address lookup, a delete or a relabel.
 * The three tabs cover today, the past week and the past month.
 */
package com.dravilix.calltracerandlocationtracker;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.dravilix.calltracerandlocationtracker.Screens.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 (history list) and 16 (edit a place's label). */
public class LocationHistoryListTest extends LocationTestBase {

    private static int count(LocationTrackListScreen list) {
        return ((ListView) list.findViewById(R.id.location_listview)).getAdapter().getCount();
    }

    /**
     * Calls getView with no convertView, so each call builds a fresh view and may start that row's
     * address lookup.
     */
    private static View row(LocationTrackListScreen list, int i) {
        ListView lv = list.findViewById(R.id.location_listview);
        return lv.getAdapter().getView(i, null, lv);
    }

    private static void tab(LocationTrackListScreen list, int i) {
        ((TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(i).select();
        ShadowLooper.idleMainLooper();
    }

    /** Presses a button of the dialog shown last; returns its message. */
    private static String press(int button) {
        // Clicking a dialog button dismisses it; the message is then read from the shadow, which
        // still holds it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void listShowsTodayWeekMonthGeocodesAndActsOnRows() {
        long now = System.currentTimeMillis();
        // Stored 10 days, 3 days and 0 days back, so today shows 1 row, the week 2 and the month
        // 3, newest first.
        int old = store(now - 10 * DAY, "Old Town", "");
        int unnamed = store(now - 3 * DAY, app.getString(R.string.no_address_found), "");
        store(now, "Park Street", "");

        LocationTrackListScreen list = openFromHome(R.string.home_location_history, LocationTrackListScreen.class);
        assertEquals(1, count(list));
        View today = row(list, 0);
        assertEquals("Park Street", text(today, R.id.textView_address));
        // The expected date and time strings are built with the same patterns in the default
        // locale and time zone.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(now)), text(today, R.id.textView_date));
        assertEquals(new SimpleDateFormat("hh:mm:ss aa").format(new Date(now)), text(today, R.id.textView_time));

        tab(list, 1);
        assertEquals(2, count(list));
        // Row 1 of the week tab is the unnamed place. Drawing it starts a lookup, and after the
        // idle both the view and the stored record hold ADDRESS.
        View geocoded = row(list, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(ADDRESS, text(geocoded, R.id.textView_address));
        assertEquals(ADDRESS, row(unnamed).getAddress());

        tab(list, 2);
        assertEquals(3, count(list));
        View oldRow = row(list, 2);
        // Tapping the address opens the map with the row's city and coordinates, the latitude
        // parsed from the stored string.
        oldRow.findViewById(R.id.textView_address).performClick();
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(LocationTrackerMapScreen.class.getName(), map.getComponent().getClassName());
        assertEquals("Old Town", map.getStringExtra("city"));
        assertEquals(Double.parseDouble(row(old).getLatitude()), map.getDoubleExtra("latitude", 0), 1e-9);

        oldRow.findViewById(R.id.imageView_share_location).performClick();
        Intent share = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Old Town"));

        // The negative button keeps all 3 rows; the positive one deletes the record and drops the
        // count to 2.
        oldRow.findViewById(R.id.imageView_delete_location).performClick();
        assertEquals(app.getString(R.string.txt_delete_confirm), press(BUTTON_NEGATIVE));
        assertEquals(3, count(list));
        oldRow.findViewById(R.id.imageView_delete_location).performClick();
        press(BUTTON_POSITIVE);
        assertEquals(2, count(list));
        assertNull(row(old));
    }

    @Test
    public void lookupsEndingLateKeepToTheirOwnRowAndRecord() {
        long now = System.currentTimeMillis();
        // The two unnamed places need lookups; Park Street does not.
        int first = store(now - 2000, app.getString(R.string.no_address_found), "");
        int second = store(now - 1000, app.getString(R.string.no_address_found), "");
        store(now, "Park Street", "");
        List<Runnable> held = hold();
        LocationTrackListScreen list = openFromHome(R.string.home_location_history, LocationTrackListScreen.class);
        // Runs the tasks queued so far while opening the screen, leaving the lookups of the rows
        // drawn below to run later.
        run(held);
        // Rows: Park Street, the second place, the first. A row drawn for the second place is
        // reused for Park Street, and the second place is deleted, before the lookups end.
        ListView lv = list.findViewById(R.id.location_listview);
        View reused = lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv);
        // Draws the first place's row so that its lookup is queued too.
        row(list, 2);
        row(list, 1).findViewById(R.id.imageView_delete_location).performClick();
        press(BUTTON_POSITIVE);
        // Only now do the held lookups end. The reused view must keep Park Street, the deleted
        // place must not come back, and the first place gets ADDRESS.
        run(held);
        assertEquals("Park Street", text(reused, R.id.textView_address));
        assertNull(row(second));
        assertEquals(ADDRESS, row(first).getAddress());
        assertEquals(2, count(list));
    }

    @Test
    public void emptyListShowsItsStatesAndAsksForLocationServices() {
        // With the GPS provider off, the screen first asks in a dialog to open location settings.
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LocationTrackListScreen list = openFromHome(R.string.home_location_history, LocationTrackListScreen.class);
        assertEquals(app.getString(R.string.enable_gps_setting), press(BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());

        assertEquals(View.GONE, list.findViewById(R.id.location_listview).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_no_location_data_disable_preference).getVisibility());
        View enable = list.findViewById(R.id.buttton_enable_location_Service);
        assertEquals(View.VISIBLE, enable.getVisibility());
        // Pressing enable swaps the disabled-preference layout for the plain no-data layout.
        enable.performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_no_location_data).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.layout_no_location_data_disable_preference).getVisibility());
    }

    @Test
    public void editNeedsALabelAndRelabelsTheRowAndItsCity() {
        long now = System.currentTimeMillis();
        int earlier = store(now - HOUR, "Park Street", "");
        int edited = store(now, "Park Street", "");
        int other = store(now, "Mall", "");
        LocationTrackListScreen list = openFromHome(R.string.home_location_history, LocationTrackListScreen.class);
        // Row 1 is one of the Park Street records. The edit screen shows its address and a map
        // marker titled with it.
        row(list, 1).findViewById(R.id.imageView_edit_location).performClick();
        EditLocationActivity edit = follow(list, EditLocationActivity.class);

        assertEquals("Park Street", text(edit.getWindow().getDecorView(), R.id.textView_address));
        List<Marker> markers = new ArrayList<>();
        ((MapView) edit.findViewById(R.id.map_view)).getMapAsync(map -> markers.addAll(map.getMarkers()));
        ShadowLooper.idleMainLooper();
        assertEquals("Park Street", markers.get(0).getTitle());

        // Saving with an empty label shows a toast, keeps the screen open and writes nothing.
        click(edit, R.string.save);
        assertEquals(app.getString(R.string.txt_pls_enter_location), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertNull(row(edited).getAddressLabel());

        ((EditText) edit.findViewById(R.id.editText_address_label)).setText("Home");
        // The label goes to every record with the same address, so both Park Street records get
        // Home and Mall keeps null.
        click(edit, R.string.save);
        assertTrue(edit.isFinishing());
        assertEquals("Home", row(edited).getAddressLabel());
        assertEquals("Home", row(earlier).getAddressLabel());
        assertNull(row(other).getAddressLabel());
        // A new list screen shows the label in place of the address for that row.
        LocationTrackListScreen again = Robolectric.buildActivity(LocationTrackListScreen.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Home", text(row(again, 1), R.id.textView_address));
    }
}
