/*
 * Loads contacts through ContactLoader, inserts a marker entry, stores the result in the shared
 * ContactRepository and shows it in a RecyclerView. The search box filters on every text change by
 * rebuilding allContacts from the repository and handing it to the adapter. The repository
 * therefore keeps the full loaded list including the marker, while allContacts holds only the
 * current filter result. Interstitial ads are shown on start and on back whenever one is ready.
 */
package com.dravilix.calltracerandlocationtracker;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.admob.InterstitialAdManager;
import app.ads.admob.NativeAdManager;

import com.dravilix.calltracerandlocationtracker.adapter.ContactListAdapter;
import com.dravilix.calltracerandlocationtracker.data.ContactLoader;
import com.dravilix.calltracerandlocationtracker.data.ContactRepository;
import com.dravilix.calltracerandlocationtracker.data.callback.ContactsListener;
import com.dravilix.calltracerandlocationtracker.lookup.ContactImageLoader;
import com.dravilix.calltracerandlocationtracker.lookup.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class TracerContactScreen extends AppCompatActivity implements ContactsListener {
    private RecyclerView recyclerView;
    private ArrayList<ContactInfo> allContacts = new ArrayList<>();
    private ContactListAdapter contactAdapter;
    private ContactImageLoader imageLoader;
    private EditText searchEdit;
    private ArrayList<ContactInfo> filteredContacts;
    private Toolbar toolbar;

    /**
     * Keeps entries whose carrier begins with the typed text, ignoring case. Example: "tel" keeps
     * carrier "TELCO One" but drops "Te" (too short) and entries with a null carrier. Empty text
     * keeps every entry with a non-null carrier. The adapter update sits inside the loop, so with
     * an empty repository it is not refreshed at all.
     */
    private void filterContacts(String s){
        int textlength = s.length();
        allContacts.clear();
        for (int i = 0; i < ContactRepository.getInstance().getContacts().size(); i++) {
            if(ContactRepository.getInstance().getContacts().get(i).getCarrier() != null && textlength <= ContactRepository.getInstance().getContacts().get(i).getCarrier().length()){
                    if (s.equalsIgnoreCase((String) ContactRepository.getInstance().getContacts().get(i).getCarrier().subSequence(0, textlength))) {
                        allContacts.add(ContactRepository.getInstance().getContacts().get(i));
                    }
            }
            filteredContacts = allContacts;
            if (contactAdapter != null) {
                contactAdapter.setContacts(filteredContacts);
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Creates a fresh layout manager and adapter on each call. onContactsLoaded calls it only for
     * a non-empty list, so until then contactAdapter is null and filterContacts skips the adapter
     * update.
     */
    public void setupRecyclerView(ArrayList<ContactInfo> contacts) {
        recyclerView = (RecyclerView) findViewById(R.id.listview_contact);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        contactAdapter = new ContactListAdapter(this, contacts, imageLoader);
        recyclerView.setAdapter(contactAdapter);

    }

    /**
     * Inserts the marker before the element at index 4, so only lists of five or more contacts get
     * one. Example: six contacts become seven entries, with the marker at index 4 and the former
     * fifth contact at index 5. A null or empty list leaves the repository and the screen
     * unchanged.
     */
    @Override
    public void onContactsLoaded(List<ContactInfo> list) {
        filteredContacts = new ArrayList<ContactInfo>();
        if(list != null) {
            for (int i = 0; i < list.size(); i++) {
                // A spam placeholder entry goes in at position 4
                if(i == 4){
                    ContactInfo contactInfo = new ContactInfo();
                    contactInfo.setAd(true);
                    filteredContacts.add(contactInfo);
                    filteredContacts.add(list.get(i));
                }else {
                    filteredContacts.add(list.get(i));
                }
            }
        }
        if( filteredContacts!= null && filteredContacts.size() > 0){
            ContactRepository.getInstance().setContacts(filteredContacts);
            setupRecyclerView(filteredContacts);
        }
    }

    @Override
    public void onBackPressed() {
        if(InterstitialAdManager.isAdReady(getApplication()))
            InterstitialAdManager.showAd();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_contact_screen);
        toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        searchEdit = (EditText) findViewById( R.id.edittext );
        searchEdit.setHint(R.string.search_contact);
        imageLoader = new ContactImageLoader(this, ContextCompat.getDrawable(this,R.drawable.ic_launcher));
        // This activity implements ContactsListener and is passed to the loader; the list arrives
        // in onContactsLoaded.
        new ContactLoader(this, this, true).execute();
        NativeAdManager.showPendingAd((FrameLayout) findViewById(R.id.adViewBottom), this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filterContacts(editable.toString());
            }
        });
        if(InterstitialAdManager.isAdReady(getApplication()))
            InterstitialAdManager.showAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
