/*
 * Pager adapter that returns fragments from a list owned by the caller.
 */
package com.dravilix.calltracerandlocationtracker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dravilix.calltracerandlocationtracker.fragments.HistoryMapFragment;

import java.util.ArrayList;

/**
 * Serves a list of {@link HistoryMapFragment} as pages.
 */

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so getCount follows changes the caller makes; the caller must notify the
     * adapter after changing the list.
     */
    private final ArrayList<HistoryMapFragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, ArrayList<HistoryMapFragment> list) {
        super(fragmentManager);
        fragments = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance instead of creating a new one.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
