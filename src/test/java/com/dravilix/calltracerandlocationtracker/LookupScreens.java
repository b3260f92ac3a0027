/*
 * Static helpers that the lookup-area tests share: the application, the SIM country with inline
 * AsyncTasks, a home-screen click that returns the intent it started, a screen's map, and a fake
 * contacts provider. contacts fills the static Contacts.rows and registers the provider under the
 * contacts authority. The app's queries then reach Contacts.query, which answers from those rows.
 */
package com.dravilix.calltracerandlocationtracker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps the lookup-area tests share: the home screen's buttons, started screens, the device's contacts. */
public final class LookupScreens {

    public static Application app() { return RuntimeEnvironment.getApplication(); }

    /** The SIM's country, and AsyncTasks run at once (their results still arrive through the main looper). */
    public static void device(String simIso) {
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimCountryIso(simIso);
        // The executor override holds for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the home screen (phone state granted, as after its permission screen), clicks the named button. */
    public static Intent clickHome(int textId) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TracerHomeScreen home = Robolectric.buildActivity(TracerHomeScreen.class).setup().get();
        Screens.click(home, textId);
        // The intent is returned, not opened, so the caller decides how to build the screen.
        return shadowOf(home).getNextStartedActivity();
    }

    public static String text(Activity activity, int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    public static GoogleMap map(Activity mapScreen) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapScreen.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    /** Puts contacts (id, name, number; in name order) in the device's contacts provider. */
    public static void contacts(String... idNameNumber) {
        // rows is static and outlives a test, so it is cleared first.
        Contacts.rows.clear();
        // copyOfRange pads with null, so a trailing group of fewer than three values leaves nulls
        // in its row.
        for (int i = 0; i < idNameNumber.length; i += 3) Contacts.rows.add(Arrays.copyOfRange(idNameNumber, i, i + 3));
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Answers the phone-number and phone-lookup queries of the contacts provider. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared between the test and the provider instance that Robolectric creates.
         */
        static final List<String[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // For a phone_lookup URI the number is the last path segment. Any other URI filters on
            // args[0] as a contact id, or returns every row when there are no args.
            String lookup = "phone_lookup".equals(uri.getPathSegments().get(0)) ? uri.getLastPathSegment() : null;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                // Numbers are matched with PhoneNumberUtils.compare, so differences in formatting
                // need not prevent a match.
                if (lookup != null ? !PhoneNumberUtils.compare(row[2], lookup) : args != null && !row[0].equals(args[0])) continue;
                Object[] out = new Object[projection.length];
                for (int i = 0; i < out.length; i++) {
                    String column = projection[i];
                    // Only _id, contact_id, display_name and data1 get values, and every other
                    // column comes back null.
                    out[i] = column.equals("_id") || column.equals("contact_id") ? row[0]
                            : column.equals("display_name") ? row[1] : column.equals("data1") ? row[2] : null;
                }
                cursor.addRow(out);
            }
            // sort is ignored, so rows come out in the order given, which is why contacts asks for
            // name order.
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
