/*
 * Two static phone-number helpers: one reads a contact's number from the contacts provider, the
 * other normalises a number with libphonenumber using the SIM's country as the default region.
 */
package com.dravilix.calltracerandlocationtracker.util.phone;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/** Phone numbers of contacts and their international form. */
public class AppShare {

    /** The first phone number stored for the contact, or null. */
    public static String getNumberForId(Context context, String contactId) {
        // Try-with-resources closes the cursor on every path; a null cursor is allowed there and
        // simply not closed.
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
            // Only the first row is read and no sort order is given, so for a contact with several
            // numbers the provider's order decides which one is returned.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** E.164 form of number read in the SIM's country; the number as it is when it cannot be read. */
    public static String toInternationalNumber(String number, Context context) {
        String iso = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // Upper-cased to match the library's region codes; 9810012345 read with iso "in" gives
            // +919810012345.
            return util.format(util.parse(number, iso.toUpperCase(Locale.US)), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return number;
        }
    }
}
