/*
 * Robolectric tests for the contacts list and the number detail screen. setUp fixes the device
 * country and seeds seven phone entries under six contact ids, with id 3 holding two numbers. The
 * tests open screens through the LookupScreens and Screens helpers and assert on rows, on the
 * extras of started intents and on map markers. The second test holds AsyncTask work in a list so
 * it can choose when, and in which order, background lookups finish.
 */
package com.dravilix.calltracerandlocationtracker;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.dravilix.calltracerandlocationtracker.LookupScreens.*;
import static com.dravilix.calltracerandlocationtracker.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 5: the contacts list behind its permission screen, and a number's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Before
    public void setUp() {
        device("in");
        // Arguments come in threes: contact id, name, number.
        contacts("1", "Anil", "+919810012345", "2", "Bela", "+919811012345", "3", "Chris", "+12125550187", "3", "Chris", "+442079460000",
                "4", "Deepa", "+919840012345", "5", "Esha", "+919820012345", "6", "Farid", "+919845012345");
    }

    /**
     * Scrolls first and idles the main looper so the RecyclerView has laid out and bound a holder
     * for position; without that, findViewHolderForAdapterPosition returns null.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void grantedContactsAreListedWithTheAdAtFourAndFilteredByCarrier() {
        // Without READ_CONTACTS the home button leads to the permission screen, not the list.
        PermissionContactActivity permission = open(clickHome(R.string.home_contacts), PermissionContactActivity.class);
        assertTrue(permission.findViewById(R.id.layoutAllow).isShown());
        Screens.click(permission, R.string.allow);
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED. The screen must then turn
        // caller id on in the app-named preferences and finish, having started the list.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(app().getSharedPreferences(app().getString(R.string.app_name), 0).getBoolean("caller_id_enabled", false));
        assertTrue(permission.isFinishing());

        TracerContactScreen screen = open(shadowOf(permission).getNextStartedActivity(), TracerContactScreen.class);
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.listview_contact);
        // Six contacts plus one ad row: the positions run Anil, Bela, Chris, Deepa, the ad at 4,
        // Esha, Farid, which gives 7.
        assertEquals(7, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Anil", ((TextView) first.findViewById(R.id.textview_contact_name)).getText().toString());
        assertEquals("New Delhi , Delhi", ((TextView) first.findViewById(R.id.textview_contact_location)).getText().toString());

        // The map icon and the row itself start different screens, and each is read with
        // getNextStartedActivity in click order.
        first.findViewById(R.id.imageView_map_view).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocationTrackerMapScreen.class.getName(), map.getComponent().getClassName());
        assertEquals(28.6139, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals("New Delhi , Delhi", map.getStringExtra("city"));
        first.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TracerNumberDetailScreen.class.getName(), detail.getComponent().getClassName());
        assertEquals("+919810012345", detail.getStringExtra("phoneNumber"));

        // Chris's two numbers make one row, showing and opening the number the lookup names.
        View chris = row(list, 2);
        assertEquals("+12125550187", ((TextView) chris.findViewById(R.id.textview_contact_number)).getText().toString());
        assertEquals("Deepa", ((TextView) row(list, 3).findViewById(R.id.textview_contact_name)).getText().toString());
        chris.performClick();
        assertEquals("+12125550187", shadowOf(screen).getNextStartedActivity().getStringExtra("phoneNumber"));

        // The ad row hides the contact views, and the contacts continue after it at 5.
        View ad = row(list, 4);
        assertTrue(ad.findViewById(R.id.adViewBottom).isShown());
        assertFalse(ad.findViewById(R.id.textview_contact_name).isShown());
        assertEquals("Esha", ((TextView) row(list, 5).findViewById(R.id.textview_contact_name)).getText().toString());

        // Airtel's numbers only; the US number has no carrier, the ad row none either.
        ((EditText) screen.findViewById(R.id.edittext)).setText("air");
        // The count changes straight after setText with no looper idle in between, and positions
        // are recounted from 0 in the filtered list.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Deepa", ((TextView) row(list, 1).findViewById(R.id.textview_contact_name)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLookupEndingAfterItsRowShowsAnotherContactLeavesTheRow() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask now lands in held instead of running, so the test decides when each one
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        TracerContactScreen screen = open(clickHome(R.string.home_contacts), TracerContactScreen.class);
        // Runs the tasks queued while the screen opened, iterating over a copy because running
        // them may queue more. clear then discards whatever is left, so held keeps only the work
        // queued by the binds below.
        for (Runnable load : held.toArray(new Runnable[0])) load.run();
        held.clear();
        ShadowLooper.idleMainLooper();
        RecyclerView list = screen.findViewById(R.id.listview_contact);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // One row shows Anil, then Chris, before either lookup ends; Anil's ends last.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 2);
        // Reversed so that Chris's lookup runs first and Anil's, now stale, runs last. The asserts
        // check that the row still shows Chris's location and number.
        Collections.reverse(held);
        for (Runnable task : held) task.run();
        ShadowLooper.idleMainLooper();
        assertEquals("Manhattan , New York", ((TextView) row.itemView.findViewById(R.id.textview_contact_location)).getText().toString());
        assertEquals("+12125550187", ((TextView) row.itemView.findViewById(R.id.textview_contact_number)).getText().toString());
    }

    @Test
    public void detailShowsNameLocationCarrierDialsAndMapsTheNumber() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The extras a contact row's tap puts.
        Intent intent = new Intent(app(), TracerNumberDetailScreen.class).putExtra("textviewContactName", "Anil")
                .putExtra("phoneNumber", "+919810012345").putExtra("contactLocation", "New Delhi , Delhi");
        TracerNumberDetailScreen detail = open(intent, TracerNumberDetailScreen.class);
        assertEquals("Anil", text(detail, R.id.textContactName));
        assertEquals("+919810012345", text(detail, R.id.textContactNumber));
        // The location text is two lines, region then carrier, and the map marker below uses the
        // same text as its title.
        assertEquals("Delhi\nAirtel", text(detail, R.id.textContactLocation));

        shadowOf(detail).clickMenuItem(R.id.menu_call_contact);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the dialer and needs no call permission. Uri.encode turns the
        // + into %2B, so the data is tel:%2B919810012345.
        assertEquals(Uri.parse("tel:" + Uri.encode("+919810012345")), dial.getData());

        Screens.click(detail, R.string.show_on_map);
        // Opens the map screen from the started intent and takes its first marker, which must sit
        // at the number's location.
        Marker marker = map(open(shadowOf(detail).getNextStartedActivity(), LocationTrackerMapScreen.class)).getMarkers().get(0);
        assertEquals(28.6139, marker.getPosition().latitude, 1e-9);
        assertEquals(77.2090, marker.getPosition().longitude, 1e-9);
        assertEquals("Delhi\nAirtel", marker.getTitle());
    }
}
