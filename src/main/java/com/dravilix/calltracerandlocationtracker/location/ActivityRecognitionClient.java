/*
 * Registers for activity-recognition updates from Google Play services, delivered to
 * UserActivityRecognitionService through a PendingIntent. startTracking connects a client that is
 * built once. onConnected requests updates and then disconnects, but only when
 * ACTIVITY_RECOGNITION is granted. Connection failures either start the Play services resolution
 * activity or show its error dialog, and both paths cast the context to Activity. The
 * PendingIntent is made once and exposed so that LocationTracker can pass it on.
 */
package com.dravilix.calltracerandlocationtracker.location;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.ActivityRecognition;
import com.dravilix.calltracerandlocationtracker.service.UserActivityRecognitionService;

public class ActivityRecognitionClient implements ConnectionCallbacks, OnConnectionFailedListener {

	private Context context;
	private PendingIntent pendingIntent;
	private GoogleApiClient apiClient;

	public ActivityRecognitionClient(Context c) {
		context = c;
		pendingIntent = null;
		apiClient = null;
	}

	private void startActivityUpdates() {
		// The second argument is the detection interval in milliseconds, so 60L asks for 60 ms.
		// The request is issued before the disconnect.
		ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(buildApiClient(), 60L, createPendingIntent());
		disconnectClient();
	}

	private PendingIntent createPendingIntent() {
		if (getPendingIntent() != null) {
			return pendingIntent;
		}
		Intent serviceIntent = new Intent(context, UserActivityRecognitionService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT, so a matching existing PendingIntent is reused
		// with its extras replaced.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		setPendingIntent(pendingIntent);
		return pendingIntent;
	}

	private GoogleApiClient buildApiClient() {
		// Built once and kept after disconnect, so later connects reuse the same client.
		if (apiClient == null) {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
			builder.addApi(ActivityRecognition.API);
			builder.addConnectionCallbacks(this);
			builder.addOnConnectionFailedListener(this);
			apiClient = builder.build();
		}
		return apiClient;
	}

	private void connectClient() {
		GoogleApiClient applicationClient = buildApiClient();
		applicationClient.connect();
	}

	private void disconnectClient() {
		GoogleApiClient client = buildApiClient();
		client.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Without the permission the client stays connected and nothing is requested.
		if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED) {
			startActivityUpdates();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// 9000 is the request code the Activity receives in onActivityResult. The context must be
		// an Activity, or the cast throws ClassCastException.
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult((Activity) context, 9000);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			int errorCode = connectionResult.getErrorCode();
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, (Activity) context, 9000);
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int errorCode) {
	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	/**
	 * Returns at once. The result arrives later in onConnected or onConnectionFailed.
	 */
	public void startTracking() {
		connectClient();
	}

	public void setPendingIntent(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}

}
