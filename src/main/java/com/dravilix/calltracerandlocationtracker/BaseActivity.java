/*
 * Lets activities show or hide the toolbar progress bar as a LoadingHost; a subclass's layout
 * needs a view with id toolbar_progress_bar, or these calls throw NullPointerException.
 */
package com.dravilix.calltracerandlocationtracker;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dravilix.calltracerandlocationtracker.common.LoadingHost;

public class BaseActivity extends AppCompatActivity implements LoadingHost {

    public void hideProgressBar() {
        findViewById(R.id.toolbar_progress_bar).setVisibility(View.GONE);
    }

    public void showProgressBar() {
        findViewById(R.id.toolbar_progress_bar).setVisibility(View.VISIBLE);
    }
}
