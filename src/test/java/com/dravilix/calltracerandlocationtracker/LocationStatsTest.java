/*
 * Checks the three stats screens reached from the stats home: common locations, most time spent
 * and complete stats, each with a 7-day page and a 30-day page. open clicks a stats-home button,
 * follows the screen it starts and moves its pager to page 1. page returns a page's view as it is,
 * and redrawn returns it after a detach and attach. rows and texts flatten lists and text views
 * into strings so one assertEquals checks them. Each open builds a new screen, so it sees the rows
 * stored since the last one.
 */
package com.dravilix.calltracerandlocationtracker;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static com.dravilix.calltracerandlocationtracker.Screens.click;
import static org.junit.Assert.*;

/** Job 17: the stats home and its three screens, for the last 7 and the last 30 days. */
public class LocationStatsTest extends LocationTestBase {

    /** The pager's page i (0: last 7 days, 1: last 30 days). */
    private static Fragment fragment(AppCompatActivity screen, int i) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
        // fragment is found without going through the adapter.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
    }

    private static View page(AppCompatActivity screen, int i) {
        return fragment(screen, i).getView();
    }

    /** Page i's view drawn anew, as the pager does for a page it drops and takes back. */
    private static View redrawn(AppCompatActivity screen, int i) {
        FragmentManager pages = screen.getSupportFragmentManager();
        Fragment page = fragment(screen, i);
        // Detach destroys the page's view and attach builds a new one. commitNow finishes each
        // step before the next, so the view returned is the new one.
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        ShadowLooper.idleMainLooper();
        return page.getView();
    }

    /** Each row of the page's list as "address count;". */
    @SuppressWarnings("unchecked")
    private static String rows(View page) {
        RecyclerView list = page.findViewById(R.id.recyclerViewCallLog);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        StringBuilder s = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A holder of view type 0 is made and bound for each item, so every item is read, not
            // only those laid out on screen. With no adapter the result is an empty string.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            s.append(texts(row.itemView, R.id.textview_address, R.id.textview_count)).append(';');
        }
        return s.toString();
    }

    private static String texts(View page, int... ids) {
        StringBuilder s = new StringBuilder();
        // Texts are joined with single spaces, so "Park Street" and "2" give "Park Street 2".
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(text(page, id));
        return s.toString();
    }

    private static <T extends AppCompatActivity> T open(AppCompatActivity home, int button, Class<T> screen) {
        click(home, button);
        T stats = follow(home, screen);
        TabLayout tabs = stats.findViewById(R.id.tab_layout);
        assertEquals(stats.getString(R.string.label_last_7_days), tabs.getTabAt(0).getText().toString());
        assertEquals(stats.getString(R.string.label_last_30_days), tabs.getTabAt(1).getText().toString());
        // Page 1 is selected and checked. Page 0 stays created as its neighbour, so both pages can
        // be read.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) stats.findViewById(R.id.pager)).getCurrentItem());
        return stats;
    }

    @Test
    public void statsShowVisitsAndTimesForTheLast7And30Days() {
        LocationStatsHomeActivity home = openFromHome(R.string.home_stats, LocationStatsHomeActivity.class);
        // No rows yet: both list screens say so about places.
        Screens.shown(open(home, R.string.common_locations, LocationCommonLocationsActivity.class), R.string.no_location_data);
        // With nothing stored, both list screens show no_location_data, and the most-time-spent
        // screen also shows no_call_log.
        LocationMostTimeSpentActivity none = open(home, R.string.txt_most_time_spent, LocationMostTimeSpentActivity.class);
        Screens.shown(none, R.string.no_location_data);
        Screens.shown(none, R.string.no_call_log);

        // visit is three days back, so Old Town, stored ten days back, falls only in the 30-day
        // period.
        long visit = System.currentTimeMillis() - 3 * DAY;
        store(visit - 7 * DAY, "Old Town", ""); // 10 days old: in the 30 days only
        store(visit, "Park Street", "");
        store(visit + HOUR, "Mall", "");
        store(visit + 3 * HOUR, "Park Street", "");
        // Time at a place runs to the next row: Park Street 1 h, Mall 2 h, Old Town 7 days.

        LocationCommonLocationsActivity common = open(home, R.string.common_locations, LocationCommonLocationsActivity.class);
        // This screen is reopened because the first one was built on an empty table. Park Street's
        // two visits rank first, and in the 30 days Old Town and Mall tie at one visit each.
        assertEquals("Park Street 2;Mall 1;", rows(page(common, 0)));
        assertEquals("Park Street 2;Old Town 1;Mall 1;", rows(page(common, 1)));
        assertEquals("Park Street 2;Mall 1;", rows(redrawn(common, 0)));

        LocationMostTimeSpentActivity most = open(home, R.string.txt_most_time_spent, LocationMostTimeSpentActivity.class);
        // The second Park Street row has no next row, so Park Street gets only its first hour.
        // Mall's two hours put it first.
        assertEquals("Mall 02:00;Park Street 01:00;", rows(page(most, 0)));
        assertEquals("Mall 02:00;Park Street 01:00;", rows(redrawn(most, 0)));
        String month = rows(page(most, 1)); // Old Town's 7 days first (shown as hours of a day)
        assertTrue(month, month.startsWith("Old Town ") && month.endsWith(";Mall 02:00;Park Street 01:00;"));

        LocationCompleteStatsActivity complete = open(home, R.string.complete_stats, LocationCompleteStatsActivity.class);
        // Places, the two most visited and the two longest stays.
        int[] shown = {R.id.tv_location_vistited_count, R.id.tv_most_time_visited_1, R.id.tv_most_time_visited_count_1,
                R.id.tv_most_time_visited_2, R.id.tv_most_time_visited_count_2, R.id.tv_most_time_spent_1,
                R.id.tv_most_time_spent_count_1, R.id.tv_most_time_spent_2, R.id.tv_most_time_spent_count_2};
        // On the 7-day page: two places, Park Street visited twice and Mall once, then Mall's two
        // hours and Park Street's one.
        assertEquals("2 Park Street 2 Mall 1 Mall 02:00 Park Street 01:00", texts(page(complete, 0), shown));
        assertEquals("2 Park Street 2 Mall 1 Mall 02:00 Park Street 01:00", texts(redrawn(complete, 0), shown));
        // On the 30-day page only the count and the two most visited are checked: three places,
        // Park Street 2 and Old Town 1.
        assertEquals("3 Park Street 2 Old Town 1", texts(page(complete, 1), Arrays.copyOf(shown, 5)));
    }
}
