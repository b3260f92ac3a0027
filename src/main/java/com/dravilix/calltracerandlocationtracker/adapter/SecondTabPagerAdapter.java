/*
 * Pager adapter with up to two LocationStatsFragment pages, created with view modes 12 and 22 for
 * positions 0 and 1. Positions beyond 1 return null, so the constructor's page count must not
 * exceed 2.
 */
package com.dravilix.calltracerandlocationtracker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dravilix.calltracerandlocationtracker.fragments.LocationStatsFragment;

public class SecondTabPagerAdapter extends FragmentPagerAdapter {
    int pageCount;

    public SecondTabPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                LocationStatsFragment callLogFragment = new LocationStatsFragment();
                // A new fragment is built for each call, and its mode is set before it is
                // returned.
                callLogFragment.setViewMode(12);
                return callLogFragment;
            case 1:
                LocationStatsFragment logFragment = new LocationStatsFragment();
                logFragment.setViewMode(22);
                return logFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are zero-based, so they read "Page 0" and "Page 1".
        return "Page " + position;
    }
}
