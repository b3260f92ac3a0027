/*
 * Process-wide holder for the most recently loaded contacts list.
 */
package com.dravilix.calltracerandlocationtracker.data;

import com.dravilix.calltracerandlocationtracker.lookup.ContactInfo;

import java.util.ArrayList;

/** Holds the loaded contacts list for the app. */
public class ContactRepository {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final ContactRepository INSTANCE = new ContactRepository();
    private ArrayList<ContactInfo> contacts = new ArrayList<>();

    public static ContactRepository getInstance() { return INSTANCE; }
    public ArrayList<ContactInfo> getContacts() { return contacts; }
    /**
     * Stores the reference it is given, so later changes to that list show through getContacts.
     */
    public void setContacts(ArrayList<ContactInfo> contacts) { this.contacts = contacts; }
}
