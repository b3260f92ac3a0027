/*
 * Holds a PendingIntent and a GoogleApiClient that adds only ActivityRecognition.API.
 * requestUpdates stores the intent and connects. onConnected then cancels the stored intent and
 * disconnects, dropping the client so that the next connect builds a fresh one. Failures start the
 * Play services resolution activity or, when there is no resolution, show the availability error
 * dialog; both paths cast the context to Activity.
 */
package com.dravilix.calltracerandlocationtracker.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.ActivityRecognition;

public class LocationUpdateClient implements ConnectionCallbacks, OnConnectionFailedListener {

	private Context context;
	private PendingIntent pendingIntent;
	private GoogleApiClient apiClient;

	public LocationUpdateClient(Context c) {
		context = c;
		apiClient = null;
	}

	/**
	 * Cancels the intent when one was given, and always disconnects. Any failure is printed and
	 * swallowed.
	 */
	private void clearUpdates() {
		try {
			if (pendingIntent != null) {
				pendingIntent.cancel();
			}
			// disconnectClient goes through buildApiClient, so with no client held it builds one
			// only to disconnect it.
			disconnectClient();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void connectClient() {
		GoogleApiClient client = buildApiClient();
		client.connect();
	}

	private void disconnectClient() {
		GoogleApiClient client = buildApiClient();
		client.disconnect();
		// Dropping the client forces a new build, with new callbacks registered, on the next
		// connect.
		setApiClient(null);
	}

	// Check whether Google Play services are available
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				// Only user-resolvable codes show the dialog. Any code other than SUCCESS returns
				// false.
				apiAvailability.getErrorDialog((Activity) context, resultCode, 9000).show();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Connecting is used only to cancel the stored intent and disconnect.
		clearUpdates();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				result.startResolutionForResult((Activity) context, 9000);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			// When services are available this shows nothing, and the failure is dropped.
			checkPlayServices();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	public GoogleApiClient buildApiClient() {
		if (apiClient == null) {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
			builder.addApi(ActivityRecognition.API);
			builder.addConnectionCallbacks(this);
			builder.addOnConnectionFailedListener(this);
			setApiClient(builder.build());
		}
		return apiClient;
	}

	/**
	 * A null intent is allowed; clearUpdates then skips the cancel.
	 */
	public void requestUpdates(PendingIntent callbackIntent) {
		this.pendingIntent = callbackIntent;
		connectClient();
	}

	public void setApiClient(GoogleApiClient apiClient) {
		this.apiClient = apiClient;
	}

}
