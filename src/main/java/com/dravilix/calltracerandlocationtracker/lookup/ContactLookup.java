/*
 * Contact lookups by phone number through the provider's phone lookup filter, plus a helper that
 * formats a number for the SIM's country.
 */
package com.dravilix.calltracerandlocationtracker.lookup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.dravilix.calltracerandlocationtracker.util.phone.AppShare;

/** Looks a number up in the contacts provider. */
public class ContactLookup {

    /** One column of the first contact matching number, or null. */
    private static String lookup(Context context, String number, String column) {
        // Null or empty numbers return null without querying the provider.
        if (TextUtils.isEmpty(number)) return null;
        // Uri.encode keeps characters such as + or # from breaking the lookup path.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // Only the first match is used when several contacts share the number.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Uri getPhotoUriByNumber(Context context, String number) {
        String photo = lookup(context, number, ContactsContract.PhoneLookup.PHOTO_URI);
        return photo != null ? Uri.parse(photo) : null;
    }

    public static String getDisplayNameByNumber(Context context, String number) {
        return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    /** The number in international form for the SIM's country, or "-1" when there is no number. */
    public static String addCountryCode(String number, Context context) {
        // "-1" marks a missing number, so callers must check for it before using the result as a
        // number.
        return TextUtils.isEmpty(number) ? "-1" : AppShare.toInternationalNumber(number, context);
    }
}
