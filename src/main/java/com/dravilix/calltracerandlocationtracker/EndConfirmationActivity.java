/*
 * Asks the user to confirm leaving. A pending native ad fills layoutAds. Exit finishes with
 * RESULT_OK and Cancel with RESULT_CANCELED, so the activity that started this one can tell the
 * two choices apart by result code.
 */
package com.dravilix.calltracerandlocationtracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.ads.admob.NativeAdManager;

public class EndConfirmationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.endconfirm);
        final Button exit = (Button) findViewById(R.id.btn_exit);
        final Button cancel = (Button) findViewById(R.id.btn_cancel);

        LinearLayout layoutAds = findViewById(R.id.layoutAds);
        // Shows an ad only if NativeAdManager has one pending, with layoutAds as the host view.
        NativeAdManager.showPendingAd(layoutAds, this);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
