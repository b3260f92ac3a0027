/*
 * Builds a plain-text ACTION_SEND with the app name as subject and the name plus a store link as
 * text, and starts it through a chooser titled with the app name.
 */
package com.dravilix.calltracerandlocationtracker.util.share;

import android.app.Activity;
import android.content.Intent;

import com.dravilix.calltracerandlocationtracker.R;

/** Shares the app's name and store link. */
public class AppShare {

    public static void shareApp(Activity activity) {
        String name = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, name)
                .putExtra(Intent.EXTRA_TEXT, name + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, name));
    }
}
