/*
 * Abstract base for fragments; its onCreate only passes the saved state on to Fragment and adds
 * nothing of its own.
 */
package com.dravilix.calltracerandlocationtracker.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

}
