/*
 * Checks a phone number against spam numbers read from the spamnumbers.txt asset and shows either
 * a spam or a safe result panel. initViews loads the list once and wires both the keyboard action
 * and the search button to searchNumber. onCreate also searches any number passed in the launching
 * intent under the "number" extra. Matching is a plain suffix comparison against each stored line,
 * and no number normalisation takes place. Interstitial ads are shown at start, after each search
 * and on back whenever one is ready.
 */
package com.dravilix.calltracerandlocationtracker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.admob.InterstitialAdManager;
import app.ads.admob.NativeAdManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SpamSearchScreen extends AppCompatActivity {

    private ImageView searchButton;
    private EditText searchEdit;
    private LinearLayout resultLayout,spamLayout,safeLayout;
    private TextView numberText;
    private Toolbar toolbar;
    private ArrayList<String> spamNumbers;
    private String number;

    /**
     * Returns every line of the named asset in file order. On an IOException it returns whatever
     * lines were read before the failure, which is an empty list if the asset could not be opened.
     */
    public static ArrayList<String> readAssetLines(Context context, String filename) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            InputStream input = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new
                    InputStreamReader(input));
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.add(line);
            }
            reader.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        resultLayout = (LinearLayout) findViewById(R.id.linearlayout_search_result);
        numberText = (TextView) findViewById(R.id.textView_number);
        spamLayout = (LinearLayout) findViewById(R.id.ll_spam_number);
        safeLayout = (LinearLayout) findViewById(R.id.ll_safe_number);
        searchEdit = (EditText) findViewById( R.id.edittext );
        searchEdit.setHint(R.string.hint_enter_phone);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        // The editor action searches even with empty text, but searchNumber then leaves the result
        // panel unchanged.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchNumber(v.getText().toString());
                if( searchEdit != null )
                    ( (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE) ).hideSoftInputFromWindow( searchEdit.getWindowToken(), 0 );
                return true;
            }
        });
        searchButton = (ImageView) findViewById( R.id.btn_search );
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored here, so the keyboard is not hidden and no ad is shown.
                if(!TextUtils.isEmpty(searchEdit.getText().toString()) ){
                    searchNumber(searchEdit.getText().toString());
                    if( searchEdit != null )
                        ( (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE) ).hideSoftInputFromWindow( searchEdit.getWindowToken(), 0 );
                }
            }
        });

       // Loaded during onCreate, before either listener can fire or the intent's number is
       // searched, so isSpamNumber sees the list once a search runs.
       spamNumbers = readAssetLines(this, "spamnumbers.txt");
    }

    /**
     * A line matches when it ends with the entered text, and equality is a special case of that.
     * Example: "551234" matches a stored line "+1 555 551234" but not "5512340". The empty string
     * would match any line, but searchNumber calls this only for non-empty text.
     */
    private boolean isSpamNumber(String number){
        for(String line:spamNumbers){
            if(line.equals(number))
                return true;
            if(line.endsWith(number))
                return true;
        }
        return false;
    }

    /**
     * The number is stored even when empty, and the ad check runs whether or not a search
     * happened.
     */
    private void searchNumber(String number){
        this.number = number;
        if(!TextUtils.isEmpty(this.number)){
            resultLayout.setVisibility(View.VISIBLE);
            numberText.setText(this.number);
            if(isSpamNumber(this.number)){
                spamLayout.setVisibility(View.VISIBLE);
                safeLayout.setVisibility(View.GONE);
            }else{
               spamLayout.setVisibility(View.GONE);
               safeLayout.setVisibility(View.VISIBLE);
            }
        }
        if(InterstitialAdManager.isAdReady(getApplication()))
            InterstitialAdManager.showAd();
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
        setContentView(R.layout.activity_spam_search);
        initViews();
        // Keeps the soft keyboard closed on entry even though the screen opens on a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        number = getIntent().getStringExtra("number");
        if (!TextUtils.isEmpty(number)) searchNumber(number);
        if(InterstitialAdManager.isAdReady(getApplication()))
            InterstitialAdManager.showAd();
        NativeAdManager.showPendingAd((FrameLayout) findViewById(R.id.adViewBottom), this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
