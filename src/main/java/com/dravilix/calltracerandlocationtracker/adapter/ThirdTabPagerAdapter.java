/*
 * Pager adapter with up to two CallLogFragment2 pages, created with call types 12 and 22 for
 * positions 0 and 1. Positions beyond 1 return null, so the constructor's page count must not
 * exceed 2.
 */
package com.dravilix.calltracerandlocationtracker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dravilix.calltracerandlocationtracker.fragments.CallLogFragment2;

public class ThirdTabPagerAdapter extends FragmentPagerAdapter {
    int pageCount;

    public ThirdTabPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                CallLogFragment2 callLogFragment = new CallLogFragment2();
                // A new fragment is built for each call, and its type is set before it is
                // returned.
                callLogFragment.setCallType(12);
                return callLogFragment;
            case 1:
                CallLogFragment2 logFragment = new CallLogFragment2();
                logFragment.setCallType(22);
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
