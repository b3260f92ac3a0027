/*
 * Background task that reads the contacts provider's phone rows, sorted by display name. It keeps
 * the first row of each contact id and, when withCarrier is set, resolves a carrier name for that
 * number. The finished list goes to the listener on the main thread.
 */
package com.dravilix.calltracerandlocationtracker.data;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.dravilix.calltracerandlocationtracker.data.callback.ContactsListener;
import com.dravilix.calltracerandlocationtracker.lookup.ContactInfo;
import com.dravilix.calltracerandlocationtracker.lookup.PhoneNumberLookup;
import com.dravilix.calltracerandlocationtracker.util.phone.AppShare;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the contacts (one row per contact with its first number, by name) in the background, with
 * each number's carrier when withCarrier is set, and hands the list to the listener.
 */
public class ContactLoader extends AsyncTask<Void, Void, List<ContactInfo>> {
    private final Context context;
    private final ContactsListener listener;
    private final boolean withCarrier;

    public ContactLoader(Context context, ContactsListener listener, boolean withCarrier) {
        // The application context is kept so that the running task does not hold on to the calling
        // activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.withCarrier = withCarrier;
    }

    @Override
    protected List<ContactInfo> doInBackground(Void... voids) {
        List<ContactInfo> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // try-with-resources closes the cursor even if a row throws.
        try (Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC")) {
            // A null cursor, as when the provider returns nothing, ends the loop at once and gives
            // an empty list.
            while (c != null && c.moveToNext()) {
                // A contact id that was already seen is skipped. For example, a contact with a
                // mobile and a work number keeps only whichever row the provider returned first.
                if (!seen.add(c.getString(0))) continue;
                ContactInfo info = new ContactInfo();
                info.setId(c.getString(0));
                info.setName(c.getString(1));
                info.setNumber(c.getString(2));
                // Rows with no number get no carrier rather than a lookup on null.
                if (withCarrier && info.getNumber() != null) {
                    String number = AppShare.toInternationalNumber(info.getNumber(), context);
                    info.setCarrier(PhoneNumberLookup.resolveSimpleNumber(number, context).getCarrierName());
                }
                list.add(info);
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<ContactInfo> list) {
        // AsyncTask runs this on the main thread, so the listener may touch views directly.
        listener.onContactsLoaded(list);
    }
}
