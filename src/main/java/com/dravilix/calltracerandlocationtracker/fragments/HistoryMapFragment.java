/*
 * Plots stored location records for a chosen period on a Google map and then replays them as an
 * animated route. Creating the view requests the map. onMapReady configures it and, if nothing is
 * loaded yet, LoadRecordsTask runs one of the SQL queries built here on a worker thread. The
 * result goes to showRecords, which adds one hidden marker per record and starts
 * ReverseGeocodeTask lookups for records saved without an address, and then to moveCameraToLatest,
 * which starts RouteAnimator. The records list and the markers list share indexes, and the
 * animator walks them segment by segment on mainHandler.
 */
package com.dravilix.calltracerandlocationtracker.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dravilix.calltracerandlocationtracker.BaseActivity;
import com.dravilix.calltracerandlocationtracker.R;
import com.dravilix.calltracerandlocationtracker.common.LoadingHost;
import com.dravilix.calltracerandlocationtracker.database.DatabaseHelper;
import com.dravilix.calltracerandlocationtracker.location.AppConstants;
import com.dravilix.calltracerandlocationtracker.location.GeoUtils;
import com.dravilix.calltracerandlocationtracker.model.CallRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryMapFragment extends Fragment implements com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Chosen through setQueryMode before the map is ready: 121 loads today, and 122 and 123 load
     * ranges of AppConstants.weekRangeDays and monthRangeDays days. Any other value leaves records
     * null, so nothing is drawn.
     */
    private int queryMode;
    private LatLng lastLatLng;
    /**
     * Filled by LoadRecordsTask. showRecords makes markers in the same order, so index i here and
     * in markers is the same record, which computePauseDelay and ReverseGeocodeTask rely on.
     */
    private ArrayList<CallRecord> records;
    private DatabaseHelper database;
    /**
     * Indexes of records whose accuracy mode equals AppConstants.accuracyMode; highlightMarker
     * reveals only these. The queries built here already select on the same constant.
     */
    private ArrayList<Integer> accurateIndexes;
    /**
     * Start and end of the current period in epoch milliseconds, overwritten by each call to a
     * query builder.
     */
    private long rangeStartMillis,rangeEndMillis;
    private LoadRecordsTask loadTask;
    private View rootView;
    private SupportMapFragment mapFragment;
    private com.google.android.gms.maps.GoogleMap googleMap;
    private com.google.android.gms.maps.model.BitmapDescriptor carIcon,walkIcon,runIcon,defaultIcon;
    /**
     * One marker per loaded record, rebuilt by showRecords; every one starts hidden.
     */
    private List<com.google.android.gms.maps.model.Marker> markers = new ArrayList<com.google.android.gms.maps.model.Marker>();
    private MarkerOptions markerOptions;

    /**
     * Runs animation frames; removeAnimation clears pending frames from this handler.
     */
    private final Handler mainHandler = new Handler();
    private RouteAnimator animator = new RouteAnimator();



    public HistoryMapFragment() {
    }

    public void setQueryMode(int mode){
        queryMode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_map_data_fragment, container, false);

        // getMapAsync inside this call means onMapReady runs later, after the icons and database
        // set here exist.
        initMapAndIcons();

        return rootView;
    }


    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        configureMap();

        // Loads only while records is still null, so a later onMapReady does not query again.
        if(records == null){
            loadTask = new LoadRecordsTask();
            // The thread pool keeps this load from waiting behind other tasks on the default
            // serial executor.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
            }else{
                loadTask.execute(new Void[0]);
            }
        }
    }


    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask skips onPostExecute, so showRecords does not run against a
        // torn-down view.
        if(loadTask != null && !loadTask.isCancelled()){
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Removes the moving marker and queued frames so run does not fire after the fragment
        // leaves its activity.
        animator.stopAnimation();
        super.onDetach();
    }



    /**
     * Bearing in degrees from start to end, used to turn the camera toward the next point.
     */
    private float computeBearing(LatLng start, LatLng end) {
        Location startPoint = toLocation(start);
        Location endPoint = toLocation(end);
        return startPoint.bearingTo(endPoint);
    }

    private Handler callbackHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });





    /**
     * Any non-zero result is treated as unavailable. A dialog is shown only when apiAvailability.isUserResolvableError
     * accepts the code.
     */
    private boolean checkPlayServices() {
        int resultCode;
        com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        resultCode = apiAvailability.isGooglePlayServicesAvailable(
                getContext());
        if (resultCode != com.google.android.gms.common.ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode, 9000)
                        .show();
            }
            return false;
        }
        return true;
    }

    /**
     * Needs segmentIndex + 1 below markers.size(); run advances segmentIndex only while that
     * holds.
     */
    private LatLng nextPosition(){
        return markers.get(animator.segmentIndex+1).getPosition();

    }

    private LatLng currentPosition(){
        return markers.get(animator.segmentIndex).getPosition();

    }

    /**
     * Only latitude and longitude are set, which is all bearingTo reads.
     */
    private Location toLocation(LatLng latLng){
        Location location = new Location(getString(R.string.someLoc));
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    private void showRecords(ArrayList<CallRecord> records){
        // Cleared before the null checks, so a missing map or missing records leaves no markers
        // from an earlier load.
        markers.clear();
            if(googleMap != null && records != null){
                googleMap.clear();
                // Ends up as the last record's position. The queries sort by id ascending, so that
                // is the row with the highest id.
                lastLatLng = null;
                accurateIndexes = new ArrayList<Integer>();
                for(int i=0;i<records.size();i++){
                    // The title prefers the address label, then the address, and otherwise stays
                    // empty.
                    String name = "";
                    if(!TextUtils.isEmpty(records.get(i).getAddressLabel())){
                        name = records.get(i).getAddressLabel();
                    }else if(!TextUtils.isEmpty(records.get(i).getAddress())){
                        name = records.get(i).getAddress();
                    }
                    // A value that fails to parse throws here. The caller's catch then prints it,
                    // and the remaining records, the camera move and hiding the progress bar are
                    // skipped.
                    lastLatLng = new LatLng(Double.parseDouble(records.get(i).getLatitude()),
                            Double.parseDouble(records.get(i).getLongitude()));
                    long currRecordTime = Long.parseLong(records.get(i).getDate());

                    markerOptions = new MarkerOptions().position(lastLatLng).title(name)
                            .snippet(GeoUtils.formatDate(currRecordTime)+" "+GeoUtils.formatTime(currRecordTime));

                    // The record index, not the marker, is stored, so highlightMarker can test
                    // membership by index.
                    if(records.get(i).getAccuracyMode() == AppConstants.accuracyMode){
                        accurateIndexes.add(i);
                    }

                   com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(markerOptions);

                    String type = records.get(i).getActivityType();

                    // The tag keeps the activity type, or the default_marker string, so
                    // currentIcon can pick the same icon later during playback.
                    if (TextUtils.isEmpty(type)) {
                        marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(com.google.android.gms.maps.model.BitmapDescriptorFactory.HUE_AZURE));
                        marker.setTag(getString(R.string.default_marker));
                    } else {

                        marker.setTag(type);

                        // Vehicle and bicycle share the car icon, and walking and on_foot share
                        // the walk icon; matching ignores case.
                        if (type.equalsIgnoreCase(getString(R.string.in_vehicle)) || type.equalsIgnoreCase(getString(R.string.on_bicycle)))
                            marker.setIcon(carIcon);
                        else if (type.equalsIgnoreCase(getString(R.string.running)))
                            marker.setIcon(runIcon);
                        else if (type.equalsIgnoreCase(getString(R.string.walking)) || type.equalsIgnoreCase(getString(R.string.on_foot)))
                            marker.setIcon(walkIcon);
                        else {
                            // Unrecognised types fall back to the azure pin and the default_marker
                            // tag.
                            marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(com.google.android.gms.maps.model.BitmapDescriptorFactory.HUE_AZURE));
                            marker.setTag(getString(R.string.default_marker));
                        }
                    }

                    markers.add(marker);
                    // Markers stay hidden until playback reaches them and highlightMarker shows
                    // them.
                    marker.setVisible(false);

                    // Look up the address again for records stored without one
                    if (!TextUtils.isEmpty(records.get(i).getAddress())
                            && records.get(i).getAddress().equalsIgnoreCase(
                            getContext().getString(
                                    R.string.no_address_found))) {
                        // Each lookup keeps its marker and record index so the result can be
                        // written back to both; the tasks run in parallel on the thread pool.
                        AsyncTask getAddrTask = new ReverseGeocodeTask(marker, i);
                        Location startLocation = new Location("");
                        startLocation.setLatitude(Double.parseDouble(records.get(i).getLatitude()));
                        startLocation.setLongitude(Double.parseDouble(records.get(i).getLongitude()));
                        getAddrTask.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                new Location[]{startLocation});
                    }

                }
            }

    }




    /**
     * Runs the query for queryMode off the main thread, stores it in records, then draws and
     * replays it; the progress bar covers the whole load.
     */
    private class LoadRecordsTask extends AsyncTask<Void,Void,Void> {


        @Override
        protected Void doInBackground(Void... params) {
            Log.e("km","ReadLocationTask doInBackground");
            switch (queryMode){
                case 121:
                    records = database.getRecords(buildTodayQuery());
                    break;
                case 122:
                    records = database.getRecords
                            (buildRangeQuery(AppConstants.dayOffset,AppConstants.weekRangeDays));
                    break;
                case 123:
                    records = database.getRecords
                            (buildRangeQuery(AppConstants.dayOffset,AppConstants.monthRangeDays));
           }
            return null;
        }

        @Override
        protected void onPostExecute(Void status) {

            // Posting through callbackHandler runs the drawing in a later message rather than
            // inside onPostExecute itself; any exception there is only printed.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showRecords(records);
                        moveCameraToLatest(records);
                        if (getActivity() != null && getActivity() instanceof LoadingHost) {
                            ((BaseActivity) getActivity()).hideProgressBar();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            super.onPostExecute(status);
        }

        @Override
        protected void onPreExecute() {
            // The bar is shown here and hidden in onPostExecute only when the activity implements
            // LoadingHost.
            if (getActivity() != null && getActivity() instanceof LoadingHost) {
                ((BaseActivity)getActivity()).showProgressBar();
            }
            super.onPreExecute();
        }
    }



    /**
     * Finds an address for one record that was saved without one, shows it as the marker title and
     * stores it in the record and its database row.
     */
    public class ReverseGeocodeTask extends AsyncTask<Location,Void,String> {

        private com.google.android.gms.maps.model.Marker marker;
        private int index;
        // Kept from the start, since the fragment may be detached before the lookup ends.
        private final Context context = requireContext().getApplicationContext();

        public ReverseGeocodeTask(com.google.android.gms.maps.model.Marker marker,int index) {
            this.marker = marker;
            this.index = index;
        }

        @Override
        protected String doInBackground(Location... params) {

            Geocoder geocoder;
            List<Address> addresses = null;
            // Results are requested in the device's default locale.
            geocoder = new Geocoder(context, Locale.getDefault());

            Location location = params[0];

            try
            {
                // Asks for at most one address. IOException and IllegalArgumentException both give
                // the no_address_found text.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return context.getString(
                        R.string.no_address_found);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                return context.getString(
                        R.string.no_address_found);
            }

            if (addresses != null && addresses.size() > 0)
            {
                for(Address address:addresses){
                    Log.e("km",address.toString());
                }
                // Only the first result is used. Each part missing from it becomes an empty
                // string, except the country name, which is passed as returned.
                Address address = addresses.get(0);
                return context.getString(
                        R.string.address_output_string,

                        // Street, or the feature name if there is none
                        !TextUtils.isEmpty(address.getThoroughfare()) ?
                                address.getThoroughfare() :
                                !TextUtils.isEmpty(address.getFeatureName())? address.getFeatureName() :"",

                        // Locality is usually a city
                        !TextUtils.isEmpty(address.getLocality()) ?
                                address.getLocality() : "",

                        // The postal code of the address
                        !TextUtils.isEmpty(address.getPostalCode()) ?
                                address.getPostalCode() : "",

                        // The admin area of the address
                        !TextUtils.isEmpty(address.getAdminArea()) ?
                                address.getAdminArea() : "",

                        address.getCountryName());
            }
            else{
                return context.getString(
                        R.string.no_address_found);
            }
        }

        @Override
        protected void onPostExecute(String address) {

            // Runs on the main thread: updates the marker title, then the in-memory record at
            // index, then the FamilyTracker row whose id matches the record.
            marker.setTitle(address);
            CallRecord record = records.get(index);
            record.setAddress(address);
            records.set(index,record);
            DatabaseHelper.getInstance(context).update("FamilyTracker",record,"id = "+record.getId(), null);

            super.onPostExecute(address);
        }

        @Override
        protected void onPreExecute() {
            // Placeholder title shown while the lookup is in progress.
            marker.setTitle(context.getString(
                    R.string.no_address_found));
            super.onPreExecute();
        }
    }


    /**
     * Shows the marker and its info window only when the record at index was stored in
     * AppConstants.accuracyMode; other markers stay hidden.
     */
    private void highlightMarker(int index) {
        if (accurateIndexes.contains(index)) {
            focusMarker(markers.get(index));
        }
    }

    private void focusMarker(com.google.android.gms.maps.model.Marker marker){
        marker.setVisible(true);
        marker.showInfoWindow();

    }

    /**
     * Requests the map, builds the car, run and walk icons from drawables and gets the database
     * helper; it runs once per view creation.
     */
    private void initMapAndIcons() {
        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_history);
        mapFragment.getMapAsync(this);
        Bitmap bmCar = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_marker_car2);

        Bitmap bmRun = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_marker_run2);

        Bitmap bmWalk = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_marker_walk2);

        carIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bmCar);
        runIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bmRun);
        walkIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bmWalk);
        // Used by currentIcon for any type that matches none of the named activities.
        defaultIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(com.google.android.gms.maps.model.BitmapDescriptorFactory.HUE_AZURE);
        database = DatabaseHelper.getInstance(getContext());
    }

    private void configureMap(){
        // Shows a resolution dialog when Play services are unavailable; configuration continues
        // either way.
        checkPlayServices();
        // Without a map it asks for one again; onMapReady will then call this method with
        // googleMap set.
        if(googleMap == null){
            mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map_history);
            mapFragment.getMapAsync(this);
        }else{

            googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setMyLocationEnabled(false);

            // Enable the map's UI controls and gestures
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

            // getInfoContents returns null, and getInfoWindow inflates marker_info and fills it from the
            // marker's getTitle() and getSnippet() values.
            googleMap.setInfoWindowAdapter(new com.google.android.gms.maps.GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                            return null;
                }

                @Override
                public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                    // Info windows use the marker_info layout, with the title in info_address and
                    // the snippet (date and time) in info_date.
                    View infoView = getActivity().getLayoutInflater().inflate(R.layout.marker_info, null);

                    TextView address = (TextView)infoView.findViewById(R.id.info_address);
                    TextView date = (TextView)infoView.findViewById(R.id.info_date);

                    address.setText(marker.getTitle());
                    date.setText(marker.getSnippet());

                    return infoView;
                }


            });



        }

    }


    /**
     * Builds a query for records from local midnight today to midnight
     * AppConstants.defaultRangeDays days later, and stores both bounds in the range fields.
     */
    private String buildTodayQuery(){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int date = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Zeroing hour, minute and second, and then milliseconds, gives the exact start of the
        // day.
        calendar.set(year,month,date,0,0,0);
        calendar.set(Calendar.MILLISECOND, 0);
        rangeStartMillis = calendar.getTimeInMillis();
        calendar = Calendar.getInstance();
        // Calendar rolls a day number past the month's end into the next month, so date +
        // defaultRangeDays stays valid.
        calendar.set(year,month,date+AppConstants.defaultRangeDays,0,0,0);
        calendar.set(Calendar.MILLISECOND, 0);
        rangeEndMillis = calendar.getTimeInMillis();

        StringBuilder queryBuilder = new StringBuilder();
        // SQL BETWEEN includes both bounds. Rows must also match the accuracy mode, and they come
        // back in id order.
        queryBuilder.append(" SELECT * FROM ")
                .append("FamilyTracker")
                .append(" WHERE ")
                .append("date")
                .append(" BETWEEN ")
                .append(rangeStartMillis)
                .append(" AND ")
                .append(rangeEndMillis)
                .append(" AND ")
                .append("accuracy_mode")
                .append(" = ")
                .append(AppConstants.accuracyMode)
                .append(" ORDER BY ")
                .append("id").append(" ASC")
                .append(";");

        return queryBuilder.toString();
    }

    /**
     * Builds a query for records from days before today's midnight up to offset - 1 days before
     * it. For example, offset 0 and days 7 give midnight seven days ago through midnight tomorrow.
     */
    private String buildRangeQuery(int offset,int days){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int date = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        calendar.set(year,month,date,0,0,0);
        calendar.set(Calendar.MILLISECOND, 0);
        rangeStartMillis = calendar.getTimeInMillis();

        calendar = Calendar.getInstance();
        // rangeEndMillis becomes tomorrow's midnight, with day overflow rolled into the next
        // month.
        calendar.set(year,month,date+1,0,0,0);
        rangeEndMillis = calendar.getTimeInMillis();

        // Range is counted back from the start of today
        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(" SELECT * FROM ")
                .append("FamilyTracker")
                .append(" WHERE ")
                .append("date")
                .append(" BETWEEN ")
                .append(rangeStartMillis - days*86400000L)
                .append(" AND ")
                .append(rangeStartMillis - (offset-1)*86400000L)
                .append(" AND ")
                .append("accuracy_mode")
                .append(" = ")
                .append(AppConstants.accuracyMode)
                .append(" ORDER BY ")
                .append("id").append(" ASC")
                .append(";");
        return queryBuilder.toString();
    }


    // Moves a marker along the recorded positions while the camera follows it
    public class RouteAnimator implements Runnable{

        /**
         * A linear interpolator returns its input unchanged, so progress is just elapsed time over
         * 1500 ms and is not capped at 1.
         */
        private final Interpolator interpolator = new LinearInterpolator();
        private com.google.android.gms.maps.model.Marker marker;
        /**
         * Index of the marker the current segment starts from; the segment runs to segmentIndex +
         * 1.
         */
        int segmentIndex = 0;
        float tilt = 90;
        /**
         * segmentStart uses uptime and times the movement across a segment. lastSegmentTime uses
         * wall-clock time and times the pause between segments.
         */
        long segmentStart = SystemClock.uptimeMillis();
        LatLng fromPoint = null, toPoint= null;
        /**
         * When true, each frame's position is appended to route2D, drawing the path behind the
         * moving marker.
         */
        boolean recordingPath = false;
        private com.google.android.gms.maps.model.Polyline route2D;
        private PolylineOptions routePoints;
        private long lastSegmentTime = System.currentTimeMillis();
        /**
         * False while waiting at the end of a segment; run then skips moving the marker.
         */
        private boolean moving = true;
        double progress = 0.0;
        /**
         * Extra wait in milliseconds before the next segment, set by computePauseDelay.
         */
        int pauseDelay;

        public RouteAnimator() {
            routePoints = new PolylineOptions();
        }


        /**
         * Starts a cyan polyline holding only the first marker's position; appendRoutePoint
         * extends it.
         */
        private com.google.android.gms.maps.model.Polyline createRoute(){
            routePoints = new PolylineOptions();
            routePoints.color(Color.CYAN);
            routePoints.add(markers.get(0).getPosition());
           return  googleMap.addPolyline(routePoints);
        }

        /**
         * Resets to the first segment, reveals the first marker if it qualifies, and hands off to
         * animateCameraTo, whose camera callback starts the frames.
         */
        public void start(boolean recordingPath) {
            restart();
            this.recordingPath = recordingPath;
            highlightMarker(0);
            if(recordingPath){
                route2D = createRoute();
            }
            // Reads markers 0 and 1, so at least two markers are required; startPlayback checks
            // this.
            animateCameraTo(markers.get(0).getPosition(), markers.get(1).getPosition());
        }

        /**
         * fromPoint gets the next marker and toPoint the current one. run weights fromPoint by
         * progress, so progress 0 sits on the current marker and 1 on the next.
         */
        public void restart(){
            segmentStart = SystemClock.uptimeMillis();
            segmentIndex = 0;
            fromPoint = nextPosition();
            toPoint = currentPosition();
        }


        /**
         * Uses the times of the segment's end record and the record after it. If they are 40
         * minutes apart (over 1800000 ms), the result is 2000 ms; otherwise it is 0. A missing
         * record or an unparseable date also gives 0.
         */
        private int computePauseDelay(){
            try{
                long t1 = Long.parseLong(records.get(segmentIndex+1).getDate());
                long t2 = Long.parseLong(records.get(segmentIndex+2).getDate());
                if(t2-t1>1800000l){ //30min
                    return 2000;
                }
                else {
                    return 0;
                }

            }catch(Exception e){
                return 0;
            }
        }

        /**
         * Removes the moving marker from the map and drops frames queued on mainHandler.
         */
        public void removeAnimation(){
            if(marker != null){
                marker.remove();
            }
            mainHandler.removeCallbacks(animator);
        }

        public void stopAnimation(){
            animator.removeAnimation();
        }

        /**
         * Uses the same type-to-icon rules as showRecords, applied to the current marker's getTag()
         * value.
         */
        private com.google.android.gms.maps.model.BitmapDescriptor currentIcon(){
            // showRecords tags every marker it creates, so getTag() is set here.
            String type = markers.get(segmentIndex).getTag().toString();
            if(type.equalsIgnoreCase(getString(R.string.in_vehicle)) || type.equalsIgnoreCase(getString(R.string.on_bicycle)))
                return carIcon;
            else if(type.equalsIgnoreCase(getString(R.string.running)))
                return runIcon;
            else if(type.equalsIgnoreCase(getString(R.string.walking)) || type.equalsIgnoreCase(getString(R.string.on_foot)))
                return walkIcon;
            else
                return defaultIcon;
        }

        /**
         * Two or more markers are animated, a single marker is only highlighted, and with none
         * nothing happens.
         */
        public void startPlayback(boolean recordingPath){
            int markerSize = markers.size();
            if(markerSize> 1 ) {
                animator.start(recordingPath);
            }else if(markerSize == 1){
               highlightMarker(0);
            }
        }

        /**
         * Creates the moving marker at from. Frame updates begin only from the onFinish callback below.
         */
        private void animateCameraTo(LatLng from, LatLng to){
            float bearing = computeBearing(from, to);

            // The moving marker is a separate marker with a blank title and snippet, placed at the
            // first point.
            marker = googleMap.addMarker(new MarkerOptions().position(from).title("").snippet(""));

            marker.setIcon(currentIcon());


            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(from);
            // The camera faces 20 degrees clockwise of the direction of travel.
            builder.bearing(bearing + 20); //bearing
            builder.tilt(90);
            // Keeps the current zoom when it is already 16 or closer, and otherwise zooms in to
            // 16.
            builder.zoom(googleMap.getCameraPosition().zoom >= 16.0f? googleMap.getCameraPosition().zoom : 16.0f);

            CameraPosition cameraPosition = builder.build();

            googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, new com.google.android.gms.maps.GoogleMap.CancelableCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onFinish() {
                            // The first segment starts moving now, after the camera.
                            segmentStart = SystemClock.uptimeMillis();
                            lastSegmentTime = System.currentTimeMillis();
                            Handler handler = new Handler();
                            // The first frame goes through a new Handler on the current thread;
                            // later frames use mainHandler.
                            handler.post(animator);
                        }
                    }
            );
        }

        /**
         * The point list is read, extended and written back with setPoints so the drawn polyline
         * shows the new point. At one point per 16 ms frame, about 94 points are added per 1500 ms
         * segment.
         */
        private void appendRoutePoint(LatLng point){
            List<LatLng> list = route2D.getPoints();
            list.add(point);
            route2D.setPoints(list);
        }

    /**
     * One animation frame. It moves the marker along the current segment, then either schedules
     * the next frame, waits out a pause, advances to the next segment, or ends the replay at the
     * last marker.
     */
    public void run() {
            if(moving) {
                long elapsed = SystemClock.uptimeMillis() - segmentStart;
                 // For example, 750 ms after segmentStart, progress is 750 / 1500 = 0.5 and the
                 // moving marker sits halfway between the two markers.
                 progress = interpolator.getInterpolation(elapsed / 1500f);
                double lat = progress * fromPoint.latitude + (1 - progress) * toPoint.latitude;
                double lng = progress * fromPoint.longitude + (1 - progress) * toPoint.longitude;
                LatLng point = new LatLng(lat, lng);

                marker.setPosition(point);
                marker.setIcon(currentIcon());

                if (recordingPath) {
                    appendRoutePoint(point);
                }

            }
            // Frames repeat every 16 ms until progress reaches 1, which takes about 1500 ms per
            // segment.
            if (progress < 1.0) {
                moving = true;
                mainHandler.postDelayed(this, 16);
            } else {
                // Another segment exists while segmentIndex < size - 2. With 4 markers, segments
                // 0, 1 and 2 run, and the end of segment 2 takes the else branch.
                if(segmentIndex < markers.size() - 2) {
                    if(moving){
                        // moving is still true only on the first frame after arrival, so the pause
                        // is computed once per segment.
                        pauseDelay = computePauseDelay();
                    }
                    moving = false;
                    // lastSegmentTime was set when the segment began, so a 2000 ms pause after a
                    // 1500 ms segment waits about 500 ms more at the marker.
                    if(System.currentTimeMillis() - lastSegmentTime > pauseDelay){
                        pauseDelay = 0;
                        segmentIndex++;
                        moving = true;
                        fromPoint = nextPosition();
                        toPoint = currentPosition();
                        // The bearing and camera target follow the new segment's direction, from
                        // the current marker toward the next.
                        LatLng fromPosition = currentPosition();
                        LatLng toPosition = nextPosition();

                        float bearing = computeBearing(fromPosition, toPosition);

                        highlightMarker(segmentIndex);
                        CameraPosition.Builder builder = new CameraPosition.Builder();
                        builder.target(toPosition);
                        builder.bearing(bearing + 20); //bearing
                        builder.tilt(this.tilt);
                        builder.zoom(googleMap.getCameraPosition().zoom);
                        CameraPosition cameraPosition = builder.build();

                        googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);
                        // Both clocks restart here so the new segment begins at progress 0.
                        lastSegmentTime = System.currentTimeMillis();
                        segmentStart = SystemClock.uptimeMillis();
                    }
                    mainHandler.postDelayed(animator, 16);
                } else {

                    // Moves to the final marker, reveals it if it qualifies, removes the moving
                    // marker and zooms out to 15 on the last point.
                    segmentIndex++;
                    highlightMarker(segmentIndex);
                    stopAnimation();

                    CameraPosition.Builder builder = new CameraPosition.Builder();
                    builder.target(currentPosition());
                    builder.zoom(15.0f);
                    CameraPosition cameraPosition = builder.build();
                    googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
                }


            }
        }

    }


    /**
     * Zooms to the last record's position before playback. With no records, lastLatLng is null and
     * startPlayback finds no markers.
     */
    private void moveCameraToLatest(ArrayList<CallRecord> records){

        if (googleMap != null && records != null) {
            if (lastLatLng != null) {

                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(lastLatLng);
                builder.zoom(15.0f);

                CameraPosition cameraPosition = builder.build();
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
                // Playback then moves the camera to the first marker and draws the cyan route as
                // it goes.
                animator.startPlayback(true);


        }
    }




}
