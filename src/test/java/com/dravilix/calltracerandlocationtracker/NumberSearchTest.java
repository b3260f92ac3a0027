/*
 * Drives the number search screen from the home screen and checks the shown number, place and
 * nearby places for several countries. It also checks the map screen that opens from a result and
 * the rule for a typed number with too few digits. A last test calls
 * PhoneNumberLookup.resolveNumber directly, so each country's key cutting is checked without any
 * screen. The helpers device, clickHome, text, map and app come from LookupScreens, and open comes
 * from Screens.
 */
package com.dravilix.calltracerandlocationtracker;

import android.view.View;
import android.widget.EditText;

import com.dravilix.calltracerandlocationtracker.lookup.CallInfo;
import com.dravilix.calltracerandlocationtracker.lookup.PhoneNumberLookup;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dravilix.calltracerandlocationtracker.LookupScreens.*;
import static com.dravilix.calltracerandlocationtracker.Screens.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3, 4 and 6: number search from the home screen, the per-country lookup, the map of one place. */
@RunWith(RobolectricTestRunner.class)
public class NumberSearchTest {

    /**
     * Calls device with the country code before opening the search through the home button, then
     * checks that the input box and search button are visible, so each test starts on a screen
     * ready for typing.
     */
    private TracerSearchScreen searchScreen(String simIso) {
        device(simIso);
        TracerSearchScreen screen = open(clickHome(R.string.home_number_search), TracerSearchScreen.class);
        assertTrue(screen.findViewById(R.id.edittext).isShown());
        assertTrue(screen.findViewById(R.id.btn_search).isShown());
        return screen;
    }

    /**
     * Types the digits and clicks search. Callers read the result views right after, with no
     * looper idling in between.
     */
    private static void search(TracerSearchScreen screen, String typed) {
        ((EditText) screen.findViewById(R.id.edittext)).setText(typed);
        screen.findViewById(R.id.btn_search).performClick();
    }

    @Test
    public void typedUsAndIndianNumbersShowTheirPlaceAndTheMapMarksIt() {
        TracerSearchScreen us = searchScreen("us");
        // The result panel stays hidden until a search has run.
        assertFalse(us.findViewById(R.id.linearlayout_search_result).isShown());
        search(us, "2125550187");
        // Ten US digits get the country prefix, so 2125550187 becomes +12125550187. The place is
        // shown as "city , region" with spaces around the comma.
        assertEquals("+12125550187", text(us, R.id.textView_number));
        assertEquals("Manhattan , New York", text(us, R.id.textview_main_city));
        assertEquals("Bronx,Brooklyn,Queens", text(us, R.id.textview_nearby));
        assertTrue(us.findViewById(R.id.textview_label_nearby).isShown());

        us.findViewById(R.id.imageView_map_view).performClick();
        // The map icon starts the map screen, which open runs. Its map must hold exactly one
        // marker at the looked-up coordinates, compared within 1e-9. The marker title joins city
        // and region with no spaces.
        GoogleMap map = map(open(shadowOf(us).getNextStartedActivity(), LocationTrackerMapScreen.class));
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(40.7831, marker.getPosition().latitude, 1e-9);
        assertEquals(-73.9712, marker.getPosition().longitude, 1e-9);
        assertEquals("Manhattan,New York", marker.getTitle());

        // A second screen built for India shows the same flow gives the +91 prefix and a
        // four-place nearby list.
        TracerSearchScreen in = searchScreen("in");
        search(in, "9810012345");
        assertEquals("+919810012345", text(in, R.id.textView_number));
        assertEquals("New Delhi , Delhi", text(in, R.id.textview_main_city));
        assertEquals("Noida,Gurgaon,Ghaziabad,Faridabad", text(in, R.id.textview_nearby));
    }

    @Test
    public void countryWithoutDatabaseRowFallsBackToTheGeocoder() {
        // Japan has no database row for this number, so the place comes from the geocoder: a city
        // only, with the nearby line set to GONE rather than left empty.
        TracerSearchScreen jp = searchScreen("jp");
        search(jp, "312345678");
        assertEquals("+81312345678", text(jp, R.id.textView_number));
        assertEquals("Tokyo", text(jp, R.id.textview_main_city));
        assertEquals(View.GONE, jp.findViewById(R.id.textview_nearby).getVisibility());
    }

    @Test
    public void typedNumberRules() {
        TracerSearchScreen us = searchScreen("us");
        // Five digits are too few: a toast with txt_valid_digits appears and the result panel
        // stays hidden.
        search(us, "12345");
        assertEquals(us.getString(R.string.txt_valid_digits), ShadowToast.getTextOfLatestToast());
        assertFalse(us.findViewById(R.id.linearlayout_search_result).isShown());
        // Eleven digits starting with the country's 1 lose that 1.
        search(us, "13125550100");
        assertEquals("+13125550100", text(us, R.id.textView_number));
        assertEquals("Chicago , Illinois", text(us, R.id.textview_main_city));
    }

    /** Each country cuts its own database key from the number. */
    @Test
    public void perCountryKeys() {
        device("us");
        // The lookup runs on the application context with full international numbers. Each country
        // fills the CallInfo from its own key.
        CallInfo au = PhoneNumberLookup.resolveNumber(app(), "+61293744000");
        assertEquals("Sydney", au.getCity());
        assertEquals("New South Wales", au.getTelCircle());
        CallInfo gb = PhoneNumberLookup.resolveNumber(app(), "+441614960000");
        assertEquals("Manchester", gb.getCity());
        // The space after +91 does not stop the Mumbai row from matching.
        CallInfo in = PhoneNumberLookup.resolveNumber(app(), "+91 9820012345");
        assertEquals("Mumbai", in.getCity());
        assertEquals("Vodafone", in.getCarrierName());
        CallInfo ru = PhoneNumberLookup.resolveNumber(app(), "+79161234567");
        assertEquals("Moscow", ru.getTelCircle());
        assertEquals("MTS", ru.getCarrierName());
        // A US area code without a row takes the geocoder's place.
        CallInfo usOther = PhoneNumberLookup.resolveNumber(app(), "+16502530000");
        // With no row, the city stays null and the geocoder's text goes into the tel circle field
        // instead.
        assertNull(usOther.getCity());
        assertEquals("Mountain View, CA", usOther.getTelCircle());
        // So do Taiwan's and Brazil's area codes without one.
        CallInfo tw = PhoneNumberLookup.resolveNumber(app(), "+88662345678");
        assertEquals("Tainan/Penghu", tw.getTelCircle());
        CallInfo br = PhoneNumberLookup.resolveNumber(app(), "+5531991234567");
        assertEquals("Minas Gerais", br.getTelCircle());
        assertEquals("TIM", br.getCarrierName());
    }
}
