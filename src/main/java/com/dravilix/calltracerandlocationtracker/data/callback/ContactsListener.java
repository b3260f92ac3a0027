/*
 * Callback that takes the contacts list when loading finishes.
 */
package com.dravilix.calltracerandlocationtracker.data.callback;

import com.dravilix.calltracerandlocationtracker.lookup.ContactInfo;

import java.util.List;

/** Receives the contacts that ContactLoader read. */
public interface ContactsListener {
    /**
     * Called once per load on the main thread; the list may be empty but is never null from
     * ContactLoader.
     */
    void onContactsLoaded(List<ContactInfo> list);
}
