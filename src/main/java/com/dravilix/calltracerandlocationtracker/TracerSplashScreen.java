/*
 * Splash screen that decides between an immediate and a delayed move to TracerHomeScreen. On the
 * first launch it schedules three notifications, initializes interstitials without a callback,
 * records that the first launch is done and opens home at once. On later launches it posts a 7000
 * ms timeout and registers itself as the interstitial callback. Whichever of onClosed or the
 * timeout comes first opens home, and homeOpened makes sure that happens once. The incoming
 * "screen_type" and "isFromNotif" extras are forwarded to the home screen.
 */
package com.dravilix.calltracerandlocationtracker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import app.ads.admob.InterstitialAdManager;
import com.dravilix.calltracerandlocationtracker.lookup.AlarmScheduler;

public class TracerSplashScreen extends Activity implements InterstitialAdManager.InterstitialCallback {

    /**
     * Guard shared by the timeout and onClosed so the home screen is started only once.
     */
    private boolean homeOpened = false;
    /**
     * Delay in milliseconds; 7000 ms is 7 seconds.
     */
    private long splashDelayMs = 7000;
    /** Holds the timeout, so that leaving the splash screen drops it. */
    private final Handler handler = new Handler();

    private void markFirstLaunchDone() {
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit();
        editor.putBoolean("firstLaunch", false);
        // commit writes synchronously, so the flag is stored before the home screen is opened.
        editor.commit();
    }

    private boolean isFirstLaunch(){

        SharedPreferences prefs = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install counts as the first launch.
        return prefs.getBoolean("firstLaunch", true);
    }

    private void openHomeScreen() {
        String screen_type = getIntent().getStringExtra("screen_type");
        boolean fromNotification = getIntent().getBooleanExtra("isFromNotif", false);

        Intent splashIntent = new Intent(this, TracerHomeScreen.class);
        splashIntent.putExtra("screen_type", screen_type);
        splashIntent.putExtra("isFromNotif", fromNotification);
        // Set before starting the activity so a later timeout or onClosed does nothing.
        homeOpened = true;
        this.startActivity(splashIntent);
        // Finishing removes the splash screen from the back stack.
        this.finish();
    }

    @Override
    public void onClosed() {
        // Callback from InterstitialAdManager; the guard keeps it from opening home a second time
        // after the timeout has fired.
        if (!homeOpened) openHomeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tracer_splash);

        if (isFirstLaunch()) {
            AlarmScheduler.scheduleFirstHourNotification(getApplicationContext());
            AlarmScheduler.scheduleSecondHourNotification(getApplicationContext());
            AlarmScheduler.scheduleDailyNotification(getApplicationContext());
            // No callback is passed here because the home screen opens right away.
            InterstitialAdManager.initialize(getApplication(), null);
            markFirstLaunchDone();
            openHomeScreen();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!homeOpened) openHomeScreen();
                }
            }, splashDelayMs);

            InterstitialAdManager.initialize(getApplication(), this);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timeout so it cannot open the home screen after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
