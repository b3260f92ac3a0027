package com.dravilix.calltracerandlocationtracker;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the shell tests: find a shown control by its word, and read the screen started next. */
final class ShellScreens {

    /** The shown view whose text is exactly the string textId (a button, a label). */
    static View shown(Activity activity, int textId) {
        String text = activity.getString(textId);
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            if (((TextView) v).getText().toString().equals(text)) {
                assertTrue(text + " not shown", v.isShown());
                return v;
            }
        }
        throw new AssertionError(text + " missing on " + activity.getClass().getSimpleName());
    }

    static void click(Activity activity, int textId) {
        assertTrue(shown(activity, textId).performClick());
    }

    /** The next screen the activity started; it must be of the given class. */
    static Intent opened(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
