/*
 * Drives the location-history map screen from the home screen and checks what its pages draw.
 * openMap goes home, then to the history list, then through the map menu item. mapOf and
 * rowMarkers pull the GoogleMap out of a page's map fragment so its markers, route and camera can
 * be read. Rows come from the base class's store, which puts each row 0.01 degree north of the one
 * before, so a position identifies a row. The tests rely on the base class's inline or held
 * AsyncTasks and its one-address geocoder.
 */
package com.dravilix.calltracerandlocationtracker;


import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravilix.calltracerandlocationtracker.database.DatabaseHelper;
import com.dravilix.calltracerandlocationtracker.fragments.LocationMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the history map's markers and route playback, and the current-location map. */
public class LocationHistoryMapTest extends LocationTestBase {

    private LocationTrackMapScreen openMap() {
        LocationTrackListScreen list = openFromHome(R.string.home_location_history, LocationTrackListScreen.class);
        shadowOf(list).clickMenuItem(R.id.action_loc_map);
        return follow(list, LocationTrackMapScreen.class);
    }

    /**
     * getMapAsync answers through a callback, so a one-element array carries the map out of the
     * lambda. Idling the main looper delivers it, and null comes back if it never arrives. The
     * host may be a history page or the current-location fragment, and both are searched for the
     * same map id.
     */
    private static GoogleMap mapOf(Fragment host) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) host.getChildFragmentManager().findFragmentById(R.id.map_history)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /** The markers of the page's stored rows (the moving marker has no tag). */
    private static List<Marker> rowMarkers(ViewPager pager, int page) {
        GoogleMap map = mapOf(((FragmentPagerAdapter) pager.getAdapter()).getItem(page));
        List<Marker> list = new ArrayList<>();
        for (Marker m : map.getMarkers()) if (m.getTag() != null) list.add(m);
        return list;
    }

    /**
     * Longitude is always -0.12 because store and fix write it that way, so only latitude tells
     * points apart.
     */
    private static void assertAt(double lat, LatLng p) {
        assertEquals(lat, p.latitude, 1e-3); // a frame may pass the end of its segment a little
        assertEquals(-0.12, p.longitude, 1e-3);
    }

    @Test
    public void mapShowsThePeriodsRowsWithActivityIconsAndPlaysTheRoute() {
        long now = System.currentTimeMillis();
        // In the order stored, rows get latitudes 51.50 (this three-day-old one), 51.51, 51.52,
        // 51.53, 51.54 and 51.55.
        int unnamed = store(now - 3 * DAY, app.getString(R.string.no_address_found), "");
        store(now - 4000, "Park Street", app.getString(R.string.in_vehicle));
        store(now - 3000, "Bridge", app.getString(R.string.on_bicycle));
        store(now - 2000, "Mall", app.getString(R.string.walking));
        store(now - 1000, "Gym", app.getString(R.string.running));
        store(now, "Home Lane", "");
        DatabaseHelper.getInstance(app).updateLabelForCity("Home Lane", "Home"); // as EditLocationActivity saves a label

        Fragment location = openMap().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ViewPager pager = location.getView().findViewById(R.id.map_viewpager);
        assertEquals(0, pager.getCurrentItem());
        List<Marker> markers = rowMarkers(pager, 0);
        // Page 0 leaves out the three-day-old row, so its five markers are the five recent rows,
        // oldest first.
        assertEquals(5, markers.size());
        assertEquals("Park Street", markers.get(0).getTitle());
        // Both the vehicle and the bicycle activity map to the car icon, while walking and running
        // each have their own.
        int[] icons = {R.drawable.ic_marker_car2, R.drawable.ic_marker_car2, R.drawable.ic_marker_walk2, R.drawable.ic_marker_run2};
        for (int i = 0; i < 4; i++) assertEquals(icons[i], shadowOf(markers.get(i).getIcon().getBitmap()).getCreatedFromResId());
        assertNull(markers.get(4).getIcon().getBitmap()); // no activity: the default pin
        assertEquals("Home", markers.get(4).getTitle()); // the label, not the address
        assertEquals(app.getString(R.string.default_marker), markers.get(4).getTag());

        GoogleMap today = mapOf(((FragmentPagerAdapter) pager.getAdapter()).getItem(0));
        // Fifteen seconds on the clock let the playback finish and remove its moving marker.
        idle(15);
        assertEquals(5, today.getMarkers().size()); // the moving marker is gone
        for (Marker m : markers) assertTrue(m.isVisible());
        assertTrue(markers.get(4).isInfoWindowShown());
        // The route runs from the page's first row at 51.51 to its last at 51.55, and the camera
        // ends on the last.
        List<LatLng> route = today.getPolylines().get(0).getPoints();
        assertAt(51.51, route.get(0));
        assertAt(51.55, route.get(route.size() - 1));
        assertAt(51.55, today.getCameraPosition().target);

        ((TabLayout) location.getView().findViewById(R.id.tabFragment)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getCurrentItem());
        // Page 2's period reaches back past three days, so all six rows show, the oldest first.
        markers = rowMarkers(pager, 2);
        assertEquals(6, markers.size());
        // The row stored without an address gets one from the geocoder.
        assertTrue(markers.get(0).getTitle().contains("London"));
        // Reading the row back shows that the looked-up address was saved to the database, not
        // only put on the marker.
        assertEquals(markers.get(0).getTitle(), row(unnamed).getAddress());
    }

    @Test
    public void recreatedMapKeepsOnePeriodListOnItsPage() {
        LocationTrackListScreen list = openFromHome(R.string.home_location_history, LocationTrackListScreen.class);
        ((TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        shadowOf(list).clickMenuItem(R.id.action_loc_map);
        ActivityController<LocationTrackMapScreen> screen =
                Robolectric.buildActivity(LocationTrackMapScreen.class, shadowOf(list).getNextStartedActivity()).setup();
        screen.recreate(); // a rotation
        ShadowLooper.idleMainLooper();
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        // A single fragment after recreation means the restored one was kept and no second one was
        // added beside it.
        assertEquals(1, fragments.getFragments().size());
        ViewPager pager = fragments.findFragmentById(R.id.fragment_container).getView().findViewById(R.id.map_viewpager);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void currentLocationButtonShowsTheDevicePositionWithItsAddress() {
        // With one row stored it sits at 51.50, so a marker at 51.52 can only come from the
        // simulated fix.
        store(System.currentTimeMillis(), app.getString(R.string.no_address_found), "");
        // From here on AsyncTasks queue in held, so address lookups finish only when run is
        // called.
        List<Runnable> held = hold();
        LocationTrackMapScreen screen = openMap();
        run(held); // the day's map draws its row and looks up its address
        screen.findViewById(R.id.btn_current_loc).performClick();
        ShadowLooper.idleMainLooper();
        Fragment current = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The button swaps the container's fragment for the current-location map.
        assertTrue(current instanceof LocationMapFragment);
        GoogleMap map = mapOf(current);

        shadowOf(lm()).simulateLocation(fix(51.52, 5, System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();
        run(held); // the day map's lookup ends after that map has gone
        // The first marker is the device's position, titled with the address from the geocoder
        // shadow.
        Marker here = map.getMarkers().get(0);
        assertAt(51.52, here.getPosition());
        assertTrue(here.getTitle().startsWith(ADDRESS));
        assertAt(51.52, map.getCameraPosition().target);
    }
}
