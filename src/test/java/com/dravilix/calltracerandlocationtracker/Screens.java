/*
 * Holds the UI steps the tests share, all working on Robolectric activities. shown finds a visible
 * view by its exact text, click presses it and runs posted work, and opened takes the next started
 * intent and checks its target. open then runs that intent as a new activity. Tests chain them:
 * click, opened, open.
 */
package com.dravilix.calltracerandlocationtracker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: find a shown control by its word, click it, and open the screen started next. */
public final class Screens {

    /** The shown view whose text is exactly the string textId (a button, a label). */
    public static View shown(Activity activity, int textId) {
        String text = activity.getString(textId);
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText also matches views whose text only contains the word, ignoring case.
        // The loop keeps the first exact match, and that match must be shown.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (((TextView) v).getText().toString().equals(text)) {
                assertTrue(text + " not shown", v.isShown());
                return v;
            }
        }
        throw new AssertionError(text + " missing on " + activity.getClass().getSimpleName());
    }

    public static void click(Activity activity, int textId) {
        // performClick returns true only if a click listener handled the click. The idle runs the
        // work it posted before the caller checks anything.
        assertTrue(shown(activity, textId).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The next screen the activity started; it must be of the given class. */
    public static Intent opened(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so successive calls walk
        // through the starts in order. A null means nothing more was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the screen the intent names, as the system does, and lets its posted work finish. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, and the idle then runs what
        // those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
