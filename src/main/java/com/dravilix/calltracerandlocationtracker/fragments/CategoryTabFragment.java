/*
 * Builds a strip of three tabs (today, this week, this month) and turns a tab selection into a
 * code for the registered TabListener: 121, 122 or 123 for positions 0, 1 and 2. The tabs are
 * created in onCreateView. Selection calls the listener without a null check, so setTabListener
 * must be called before a tab can be selected.
 */
package com.dravilix.calltracerandlocationtracker.fragments;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.dravilix.calltracerandlocationtracker.R;

public class CategoryTabFragment extends Fragment {

	private TabLayout tabLayout;

	private View rootView;

	private TabListener listener;

	/**
	 * Receives one of the codes 121 to 123 each time a different tab is selected.
	 */
	public interface TabListener {
		public void onTabChanged(int type);
	}

	private void setupTabs() {
		tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

		// Tabs are added before the selection listener is attached, so adding them does not notify
		// the listener.
		TabLayout.Tab tab = tabLayout.newTab();
		tab.setText(R.string.txt_today);
		tabLayout.addTab(tab);

		tab = tabLayout.newTab();
		tab.setText(R.string.txt_this_week);
		tabLayout.addTab(tab);

		tab = tabLayout.newTab();
		tab.setText(R.string.txt_this_month);
		tabLayout.addTab(tab);

		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		tabLayout.setSelectedTabIndicatorColor(
				ContextCompat.getColor(getContext(), R.color.colorAccent));

		tabLayout.setBackgroundColor(
				ContextCompat.getColor(getContext(), R.color.colorPrimary));

		// ColorStateList uses the first row that matches, so an enabled tab always gets white and
		// a disabled one gets gray.
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_enabled}, // enabled
				new int[]{-android.R.attr.state_enabled}, // disabled
				new int[]{-android.R.attr.state_checked}, // unchecked
				new int[]{android.R.attr.state_pressed}  // pressed
		};

		int[] colors = new int[]{
				ContextCompat.getColor(getContext(), R.color.white),
				Color.GRAY,
				Color.GRAY,
				ContextCompat.getColor(getContext(), R.color.white)
		};

		ColorStateList textColors = new ColorStateList(states, colors);

		tabLayout.setTabTextColors(textColors);

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Reselecting the current tab goes to onTabReselected, which does nothing, so no
				// code is sent again.
				switch (tab.getPosition()) {
					case 0:
						listener.onTabChanged(121);
						break;
					case 1:
						listener.onTabChanged(122);
						break;
					case 2:
						listener.onTabChanged(123);
						break;
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * Returns null until onCreateView has run setupTabs.
	 */
	public TabLayout getTabLayout() {
		return tabLayout;
	}

	public void setTabListener(TabListener listener) {
		this.listener = listener;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tab_fragment, container, false);
		setupTabs();
		return rootView;
	}
}
