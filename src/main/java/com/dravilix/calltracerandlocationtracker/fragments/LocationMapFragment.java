/*
 * Shows the device's current location on a map, with a marker titled by its reverse-geocoded
 * address. onCreateView requests the map and builds a Play services location client. onMapReady
 * stores the map, connects the client and configures the map, and onConnected then asks for
 * high-accuracy updates. The first onLocationChanged stores the fix, disconnects the client and
 * starts AddressTask, whose result becomes addressText before showLocation draws lastLocation.
 * RouteAnimator separately moves a marker through the markers list one segment at a time on the
 * shared Handler and turns the camera along each segment.
 */
package com.dravilix.calltracerandlocationtracker.fragments;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.dravilix.calltracerandlocationtracker.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private View rootView;

    /**
     * The waypoints RouteAnimator walks through, in list order.
     */
    private List<Marker> markers = new ArrayList<>();

    private SupportMapFragment mapFragment;

    private GoogleMap googleMap;

    private GoogleApiClient apiClient;

    private LocationRequest locationRequest;

    /**
     * Options of the last marker that showLocation added.
     */
    private MarkerOptions currentMarkerOptions;

    /**
     * Written by AddressTask on the main thread and used as the title of the next marker.
     */
    private String addressText;

    private AddressTask addressTask;

    private Location lastLocation;

    /**
     * Indexes of waypoints that highlightMarker styles when the animation reaches them.
     */
    private ArrayList<Integer> highlightedIndexes;

    /**
     * Looks up an address for one location on a background thread; an I/O error, a bad coordinate,
     * an empty result or any other exception yields the no_address_found text, so onPostExecute
     * always gets a string.
     */
    public class AddressTask extends AsyncTask<Location, Void, String> {
        // Kept from the start, since the fragment may be detached before the lookup ends.
        private final Context context = requireContext().getApplicationContext();

        @Override
        protected String doInBackground(Location... locations) {
            String address = "";
            try {
                Geocoder geocoder = new Geocoder(context,
                        Locale.getDefault());

                List<Address> addresses = null;

                Location loc = locations[0];
                try {
                    // Only the first match is requested.
                    addresses = geocoder.getFromLocation(
                            loc.getLatitude(), loc.getLongitude(), 1);
                } catch (IOException e) {
                    e.printStackTrace();
                    return context.getString(R.string.no_address_found);
                } catch (IllegalArgumentException e2) {
                    e2.printStackTrace();
                    return context.getString(R.string.no_address_found);
                }
                // If the reverse geocode returned an address
                if (addresses != null && addresses.size() > 0) {
                    Address addr = addresses.get(0);
                    // getMaxAddressLineIndex returns -1 when an address has no lines, so each line
                    // is read only if it exists; otherwise an empty string is used.
                    String addressLine0 = addr.getMaxAddressLineIndex() >= 0 ? addr.getAddressLine(0) : "";
                    String addressLine1 = addr.getMaxAddressLineIndex() >= 1 ? addr.getAddressLine(1) : "";

                    // The format gets five arguments: two address lines, the locality, the country
                    // and an empty string.
                    address = context.getString(
                            R.string.address_output_string,
                            addressLine0,
                            addressLine1,
                            addr.getLocality(),
                            addr.getCountryName(),
                            "");
                } else {
                    address = context.getString(R.string.no_address_found);
                }
            } catch (Exception ex) {
                address = context.getString(R.string.no_address_found);
            }

            return address;
        }

        @Override
        protected void onPostExecute(String address) {
            addressText = address;
            showLocation(lastLocation);
        }
    }

    /**
     * Returns the initial bearing in degrees east of true north from the first point toward the
     * second.
     */
    private float bearingBetween(LatLng latLng1, LatLng latLng2) {
        return toLocation(latLng1).bearingTo(toLocation(latLng2));
    }

    private Location toLocation(LatLng latLng) {
        // The provider name is only a label; just latitude and longitude are used.
        Location location = new Location(getString(R.string.someLoc));
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    private void startAddressLookup(Location loc) {
        addressTask = new AddressTask();

        addressTask.execute(loc);
    }

    /**
     * Animates a marker along markers: each segment runs for 1500 ms at frames posted every 16 ms,
     * and when a segment ends the next one starts and the camera is turned to face it.
     */
    public class RouteAnimator implements Runnable {
        private final Interpolator interpolator = new LinearInterpolator();
        /**
         * Start of the current segment; the segment runs from index to index+1.
         */
        int index = 0;
        float tilt = 90;
        private Polyline polyline;
        private Marker marker;
        long startTime = SystemClock.uptimeMillis();
        LatLng fromPoint = null;
        LatLng toPoint = null;
        /**
         * When true, each frame's position is appended to the polyline, so the path is drawn
         * behind the marker.
         */
        boolean recordPath = false;

        public RouteAnimator() {
        }

        private LatLng currentPoint() {
            return markers.get(index).getPosition();
        }

        private LatLng nextPoint() {
            return markers.get(index + 1).getPosition();
        }

        private void appendPoint(LatLng pt) {
            // The list is extended and then passed back through setPoints, which is what updates
            // the drawn line.
            List<LatLng> points = polyline.getPoints();
            points.add(pt);
            polyline.setPoints(points);
        }

        /**
         * Removes the moving marker and any frame still waiting in the handler.
         */
        public void stop() {
            if (marker != null) {
                marker.remove();
            }
            handler.removeCallbacks(animator);
        }

        public void finish() {
            // Stops the fragment's animator field, not necessarily the instance this is called on.
            animator.stop();
        }

        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();

            // Elapsed time over 1500 ms with a linear interpolator, so 750 ms in gives t = 0.5;
            // late frames can push t above 1.
            double t = interpolator.getInterpolation((float) (now - startTime) / 1500);

            // t weights fromPoint, so the marker is at toPoint when t = 0 and at fromPoint when t
            // = 1. Example with toPoint at latitude 0 and fromPoint at 10: t = 0.3 gives 3.
            double lat = t * fromPoint.latitude + (1 - t) * toPoint.latitude;
            double lng = t * fromPoint.longitude + (1 - t) * toPoint.longitude;
            LatLng pos = new LatLng(lat, lng);
            marker.setPosition(pos);
            if (recordPath) {
                appendPoint(pos);
            }

            // Keeps scheduling frames about 16 ms apart until the segment reaches t = 1.
            if (t < 1.0) {
                handler.postDelayed(this, 16);
            } else {
                // Advance to the next segment
                if (index < markers.size() - 2) {
                    index++;

                    // fromPoint is set to the segment's end and toPoint to its start, which
                    // matches the reversed weighting, so the marker moves forward.
                    fromPoint = nextPoint();
                    toPoint = currentPoint();
                    startTime = SystemClock.uptimeMillis();

                    LatLng startPosition = currentPoint();
                    LatLng endPosition = nextPoint();

                    float segmentBearing = bearingBetween(startPosition, endPosition);

                    highlightMarker(index);

                    // Camera view
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(endPosition)
                            .bearing(segmentBearing + 20)
                            .tilt(tilt)
                            .zoom(googleMap.getCameraPosition().zoom)
                            .build();

                    googleMap.animateCamera(
                            CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
                    startTime = SystemClock.uptimeMillis();
                    handler.postDelayed(animator, 16);
                } else {
                    // Moves index to the last waypoint, highlights it, stops the animation and
                    // zooms to level 15 on it.
                    index++;
                    highlightMarker(index);

                    finish();

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(currentPoint())
                            .zoom(15)
                            .build();
                    googleMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));
                }
            }
        }
    }

    /**
     * A single shared animator; stop and finish act on this instance.
     */
    private RouteAnimator animator = new RouteAnimator();
    /**
     * Bound to the looper of the thread that creates the fragment; every animation frame and
     * removal goes through it.
     */
    private final Handler handler = new Handler();

    /**
     * Styles a waypoint only if its index is listed in highlightedIndexes.
     */
    private void highlightMarker(int markerIndex) {
        if (highlightedIndexes.contains(markerIndex)) {
            styleMarker(markers.get(markerIndex));
        }
    }

    /**
     * Makes the marker visible, gives it the azure default icon and opens its info window.
     */
    private void styleMarker(Marker marker) {
        marker.setVisible(true);
        marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        marker.showInfoWindow();
    }

    /**
     * The client is only built here; it is connected later in onMapReady, after the map is ready.
     * Updates are requested every 60000 ms at high accuracy.
     */
    private void initMap() {
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_history);
        mapFragment.getMapAsync(this);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getContext());

        builder.addApi(LocationServices.API);

        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);

        apiClient = builder.build();

        locationRequest = LocationRequest.create();
        locationRequest.setInterval(1 * 1000 * 60); // 1 minute, in milliseconds
        locationRequest.setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(1 * 1000 * 60);
    }

    private void setupMap() {
        // Shows a resolution dialog when Play services are missing and the user can fix it.
        checkPlayServices();
        // If the map is not ready yet, it is requested again and onMapReady comes back here with
        // googleMap set.
        if (googleMap == null) {
            mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map_history);
            mapFragment.getMapAsync(this);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

            googleMap
                    .setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoWindow(Marker marker) {
                            LayoutInflater inflater = getActivity()
                                    .getLayoutInflater();

                            View view = inflater.inflate(
                                    R.layout.marker_info, null);

                            TextView addressTV = (TextView) view
                                    .findViewById(R.id.info_address);

                            TextView timeTV = (TextView) view
                                    .findViewById(R.id.info_date);

                            addressTV.setText(marker.getTitle());

                            timeTV.setText(marker.getSnippet());

                            return view;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            return null;
                        }
                    });

        }

    }

    /**
     * Does nothing for a null location; otherwise it adds a marker titled with addressText and
     * zooms to level 15 on it. Earlier markers are not removed.
     */
    private void showLocation(Location location) {
        if (location == null) {
            return;
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(location
                .getLatitude(), location.getLongitude()));
        markerOptions.title(addressText);

        currentMarkerOptions = markerOptions;
        googleMap.addMarker(markerOptions);

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(location.getLatitude(),
                location.getLongitude()));
        builder.zoom(15);
        CameraPosition cameraPosition = builder.build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability
                .getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getContext());
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // 9000 is passed to the error dialog as its request code.
                googleAPI.getErrorDialog(getActivity(), result,
                        9000)
                        .show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // Registers this fragment as the listener, so fixes arrive in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.layout_current_location, container, false);

        initMap();

        return rootView;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before setupMap runs, so setupMap takes the configuration branch.
        this.googleMap = googleMap;
        apiClient.connect();
        setupMap();
    }


    @Override
    public void onDestroyView() {
        // Cancels a pending address lookup and disconnects the client if it is still connected.
        if (addressTask != null) {
            if (!addressTask.isCancelled()) {
                addressTask.cancel(true);
            }
        }
        if (apiClient.isConnected()) {
            apiClient.unregisterConnectionCallbacks(this);
            apiClient.disconnect();
        }
        super.onDestroyView();

    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix for AddressTask to draw, then unregisters and disconnects the client on
        // this first fix before starting one address lookup for it.
        lastLocation = location;

        if (apiClient != null) {
            apiClient.unregisterConnectionCallbacks(this);
            apiClient.disconnect();
        }

        if (lastLocation != null) {
            startAddressLookup(lastLocation);
        }
    }
}
