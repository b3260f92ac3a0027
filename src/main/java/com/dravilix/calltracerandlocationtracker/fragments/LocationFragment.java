/*
 * Hosts a pager of three HistoryMapFragment pages kept in step with a CategoryTabFragment found
 * among the child fragments. Swiping moves the tab layout through TabLayoutOnPageChangeListener.
 * onTabChanged moves the pager, mapping ids 121, 122 and 123 to pages 0, 1 and 2, and each page is
 * given the same number as its query mode.
 */
package com.dravilix.calltracerandlocationtracker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dravilix.calltracerandlocationtracker.adapter.FragmentListPagerAdapter;

import java.util.ArrayList;

public class LocationFragment extends Fragment implements CategoryTabFragment.TabListener {

    private View rootView;
    private ViewPager viewPager;
    /**
     * The page to show. It starts at 0 and may be set before the view exists.
     */
    private int currentTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.dravilix.calltracerandlocationtracker.R.layout.layout_location_fragment, container, false);
        setupViewPager();
        return rootView;
    }

    private void setupViewPager() {
        // The tab fragment must be in the inflated layout under id tabFragment, or the next line
        // throws NullPointerException.
        CategoryTabFragment tabFragment = (CategoryTabFragment) getChildFragmentManager().findFragmentById(com.dravilix.calltracerandlocationtracker.R.id.tabFragment);
        tabFragment.setTabListener(this);
        viewPager = (ViewPager) rootView.findViewById(com.dravilix.calltracerandlocationtracker.R.id.map_viewpager);
        ArrayList<HistoryMapFragment> fragmentList = new ArrayList<HistoryMapFragment>();
        // One page per tab index from 0 to 2. Tabs past index 2 get no page, and fewer tabs give
        // fewer pages.
        for (int i = 0; i < tabFragment.getTabLayout().getTabCount(); i++) {
            HistoryMapFragment fragment;
            switch (i) {
                case 0:
                    fragment = new HistoryMapFragment();
                    fragment.setQueryMode(121);
                    fragmentList.add(fragment);
                    break;

                case 1:
                    fragment = new HistoryMapFragment();
                    fragment.setQueryMode(122);
                    fragmentList.add(fragment);
                    break;

                case 2:
                    fragment = new HistoryMapFragment();
                    fragment.setQueryMode(123);
                    fragmentList.add(fragment);
                    break;

                default:
                    break;
            }
        }

        FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // Applies an index stored by setCurrentTab before the pager was built.
        viewPager.setCurrentItem(currentTab);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabFragment.getTabLayout()));
    }

    public void setCurrentTab(int pageIndex) {
        currentTab = pageIndex;
        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab);
        }
    }

    @Override
    public void onTabChanged(int tabId) {
        switch (tabId) {
            case 121:
                viewPager.setCurrentItem(0);
                break;
            case 122:
                viewPager.setCurrentItem(1);
                break;
            case 123:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

}
