/*
 * Creates both clients and starts activity recognition as soon as it is constructed.
 * startLocationTracking passes the activity client's PendingIntent to the update client and then
 * cancels that intent. Both entry points do nothing when Play services are not available.
 */
package com.dravilix.calltracerandlocationtracker.location;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class LocationTracker {

	private Context context;
	private ActivityRecognitionClient activityClient;
	private LocationUpdateClient locationClient;

	public LocationTracker(Context context) {
		this.context = context;
		activityClient = new ActivityRecognitionClient(context);
		locationClient = new LocationUpdateClient(context);
		startActivityRecognition();
	}

	private boolean isPlayServicesAvailable() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
		return resultCode == ConnectionResult.SUCCESS;
	}

	public void startActivityRecognition() {
		if (!isPlayServicesAvailable()) {
			return;
		}
		activityClient.startTracking();
	}

	public void startLocationTracking() {
		if (!isPlayServicesAvailable()) {
			return;
		}

		// The intent stays null until the activity client's startActivityUpdates has created it.
		// requestUpdates accepts null.
		locationClient.requestUpdates(activityClient.getPendingIntent());
		if (activityClient.getPendingIntent() != null) {
			activityClient.getPendingIntent().cancel();
		}
	}

}
