/*
 * Registers one process-wide phone-state listener the first time a broadcast arrives with
 * phone-state permission. That listener follows each call through ringing, off-hook and idle. When
 * a call ends with a known number, it opens TracerRecentCallLogScreen with the number, start time,
 * duration and incoming or outgoing type; with no number, it shows a number-search notification.
 * Ringing marks a call incoming, an off-hook with neither mark set marks it outgoing, and idle
 * clears both marks.
 */
package com.dravilix.calltracerandlocationtracker.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.ads.admob.NativeAdManager;

import com.dravilix.calltracerandlocationtracker.TracerRecentCallLogScreen;
import com.dravilix.calltracerandlocationtracker.lookup.ContactLookup;
import com.dravilix.calltracerandlocationtracker.lookup.PermissionUtil;
import com.dravilix.calltracerandlocationtracker.notification.NotificationHelper;

public class TracerCallReciever extends BroadcastReceiver {
    /**
     * The listener is an inner class, so the call state it reads and writes lives on the receiver
     * instance that created it. Later instances only set their own context.
     */
    private Context context;
    private String contactName;
    /**
     * Static, so the check below registers the listener only once per process, whichever receiver
     * instance runs.
     */
    static CallStateListener listener;
    private boolean isOutgoingCall;
    private boolean isIncomingCall = false;
    private int savedRingerMode;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        try {
            if (PermissionUtil.hasPhoneStatePermission(context)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (listener == null) {
                    listener = new CallStateListener(this.context);
                    telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CallStateListener extends PhoneStateListener {
        private long callStartTime;
        private long callEndTime;

        public CallStateListener(Context context) {
            TracerCallReciever.this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.e("RKT", "onCallStateChanged: " + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    savedRingerMode = audioManager.getRingerMode();
                    // Start time is taken at ringing. An answered call resets it at off-hook, so
                    // duration counts talk time, while an unanswered call measures ring time.
                    callStartTime = System.currentTimeMillis();
                    isIncomingCall = true;
                    contactName = ContactLookup.getDisplayNameByNumber(context, incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callStartTime = System.currentTimeMillis();

                    // An off-hook with no ringing before it is treated as an outgoing call, and a
                    // native ad is preloaded with the application context.
                    if (!isIncomingCall && !isOutgoingCall) {
                        isOutgoingCall = true;
                        NativeAdManager.preloadNativeAd(context.getApplicationContext());
                        Log.e("KM", "Starting outgoing call");
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    isOutgoingCall = false;
                    callEndTime = System.currentTimeMillis();

                    // For example, off-hook at 10,000 ms and idle at 70,000 ms give a
                    // call_duration of 60,000 ms. NEW_TASK lets the screen start from the
                    // receiver's context.
                    if (!TextUtils.isEmpty(incomingNumber)) {
                        context.startActivity(new Intent().setClass(context, TracerRecentCallLogScreen.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("number", incomingNumber)
                                .putExtra("call_time", callStartTime)
                                .putExtra("call_duration", callEndTime - callStartTime)
                                .putExtra("call_type", isIncomingCall ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.OUTGOING_TYPE)
                        );
                    } else {
                        NotificationHelper.showNumberSearchNotification(context, true);
                    }
                    if (isIncomingCall) {
                        isIncomingCall = false;
                    }
                    contactName = null;
                    break;
            }
        }
    }
}
