/*
 * Shows today's traffic reports as clustered markers on a Google map inside a fragment. Once the
 * map is ready, onMapReady wires a ClusterManager to the map, centres the camera, and draws the
 * reports already stored in the local SQLite database through PutReportOnMapTask. It then asks the
 * server for reports from midnight today to 24 hours later. Each downloaded report is inserted
 * into the database when isAny returns false, and the map is redrawn from the database, so every
 * marker comes from stored rows. Tapping an info window opens a detail dialog for one report, or a
 * list dialog for a cluster; the host activity must implement both the interaction listener and
 * Volley's error listener.
 */
package com.alsavio.jalankita;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.alsavio.db.DatabaseHelper;
import com.alsavio.jalankita.adapter.ReportOnMapAdapter;
import com.alsavio.jalankita.db.contract.ReportContract;
import com.alsavio.jalankita.db.util.RegisterTable;
import com.alsavio.jalankita.model.Categories;
import com.alsavio.jalankita.model.Category;
import com.alsavio.jalankita.model.Report;
import com.alsavio.jalankita.model.Reports;
import com.alsavio.jalankita.model.Responses;
import com.alsavio.jalankita.model.Violation;
import com.alsavio.jalankita.model.Violations;
import com.alsavio.jalankita.volley.ReportRequest;
import com.alsavio.jalankita.volley.util.VolleyUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MapFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MapFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MapFragment extends Fragment
        implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
        ClusterManager.OnClusterClickListener<Report>,
        ClusterManager.OnClusterInfoWindowClickListener<Report>,
        ClusterManager.OnClusterItemInfoWindowClickListener<Report>,
        ClusterManager.OnClusterItemClickListener<Report> {
    /**
     * Bundle key under which newInstance stores the starting location and onCreate reads it back.
     */
    private static final String ARG_MLOCATION = "mLocation";

    private final static String TAG = MapFragment.class.getSimpleName();

    /**
     * Built anew by setUpClusterer each time onMapReady runs; it holds the Report items added by
     * PutReportOnMapTask and draws them through ReportClusterRenderer.
     */
    private ClusterManager<Report> mClusterManager;
    /**
     * Camera target for the first move; when it is null, onMapReady falls back to the default
     * coordinates kept in string resources.
     */
    private Location mCurrentLocation;
    /**
     * The host activity, cast in onAttach; it is handed to ReportRequest, so network failures are
     * reported by the activity rather than here.
     */
    private Response.ErrorListener mErrorListner;
    private String mLastUpdateTime;
    private OnFragmentInteractionListener mListener;
    /**
     * Null until onMapReady runs; setmCurrentLocation checks it before moving the camera.
     */
    private GoogleMap mMap;

    /**
     * MapView only draws and frees the map when the fragment forwards its lifecycle calls to it,
     * which onCreateView, onResume, onPause, onDestroy and onLowMemory do below.
     */
    private MapView mMapView;
    private RequestQueue mRequestQueue;

    public MapFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are attached only for a non-null location, so a fragment built without one has no
     * arguments and onCreate leaves mCurrentLocation null.
     */
    public static MapFragment newInstance(Location mLocation) {
        MapFragment fragment = new MapFragment();
        Bundle args = null;
        if(mLocation != null){
            args = new Bundle();
            args.putParcelable(ARG_MLOCATION, mLocation);
            fragment.setArguments(args);
        }

        return fragment;
    }

    public static MapFragment newInstance() {
        return newInstance(null);
    }



    /**
     * If the map is not ready yet, only the field is stored and onMapReady uses it later;
     * otherwise the camera jumps to the location at zoom 16. The location must be non-null once
     * the map exists, since its coordinates are read here.
     */
    public void setmCurrentLocation(Location mCurrentLocation) {
        this.mCurrentLocation = mCurrentLocation;
        if(mMap != null){
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    this.mCurrentLocation.getLatitude(),
                    this.mCurrentLocation.getLongitude()
            ),16));
        }
    }

    /**
     * Returning false leaves the click unconsumed, so the map's default marker behaviour still
     * runs: it shows the info window and moves the camera to the marker.
     */
    @Override
    public boolean onClusterClick(Cluster<Report> cluster) {

        return false;
    }

    /**
     * Copies the cluster's reports into a Reports list for ReportOnMapAdapter and shows them as a
     * pick list; the adapter is built with the application context.
     */
    @Override
    public void onClusterInfoWindowClick(Cluster<Report> cluster) {
        Reports reports = new Reports();
        for (Report report : cluster.getItems()) {
            reports.add(report);
        }

        // create dialog on the fly for simple showing list of cluster reports, if clicked --> shows detail report

        final ReportOnMapAdapter arrayAdapter =  new ReportOnMapAdapter(getActivity().getApplicationContext(), reports);


        showDialog(arrayAdapter);
    }

    /**
     * The index from a row click goes straight to arrayAdapter.getItem, so the adapter must return
     * reports in the order it displays them.
     */
    private void showDialog(final ReportOnMapAdapter arrayAdapter) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(R.string.title_dialog_reports_on_map);


        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // item selected
                        Report report = arrayAdapter.getItem(which);

                        DialogFragment dialogFragment = DetailReportFragment.newInstance(report);
                        dialogFragment.show(getFragmentManager(),"detail");

                    }
                });
        builderSingle.show();
    }

    /**
     * Tapping the info window of a lone marker opens the same detail dialog directly, under the
     * same "detail" tag as the list path.
     */
    @Override
    public void onClusterItemInfoWindowClick(Report report) {
        DialogFragment dialogFragment = DetailReportFragment.newInstance(report);
        dialogFragment.show(getFragmentManager(),"detail");
    }

    /**
     * As in onClusterClick, returning false lets the default marker click behaviour run.
     */
    @Override
    public boolean onClusterItemClick(Report report) {
        return false;
    }

    /**
     * Needs mMap to be set, so it is only called from onMapReady. The map's camera, marker-click
     * and info-window callbacks go to the manager, which re-clusters on camera changes and passes
     * clicks to the four listeners this fragment implements.
     */
    private void setUpClusterer() {
        // Initialize the manager with the application context and the map.
        mClusterManager = new ClusterManager<Report>(getContext().getApplicationContext(), mMap);

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        ReportClusterRenderer reportClusterRenderer = new ReportClusterRenderer(getContext().getApplicationContext(), mMap, mClusterManager);
        mClusterManager.setRenderer(reportClusterRenderer);
        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        // Info-window contents come from the manager's marker manager, so the titles set in
        // ReportClusterRenderer are the ones shown.
        mMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterInfoWindowClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        mClusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    private void addItems(Report report) {
        mClusterManager.addItem(report);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run at this point, so the context is available; the starting
        // location comes back from the arguments written by newInstance.
        mRequestQueue = VolleyUtil.getInstance(getContext().getApplicationContext()).getRequestQueue();
        if (getArguments() != null) {
            mCurrentLocation = (Location) getArguments().get(ARG_MLOCATION);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        mMapView = (MapView) view.findViewById(R.id.maps);
        // The saved state must reach MapView.onCreate; getMapAsync then calls onMapReady once the
        // map is usable.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        return view;
    }

    private void setUpMap() {
        // The my-location layer is turned on only if fine location permission was already granted;
        // no permission is requested here.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        mMap.setOnMapClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Asking for the map again on every resume makes onMapReady repeat, so a new
        // ClusterManager is built and both the local and the server loads run again each time the
        // fragment comes back.
        mMapView.getMapAsync(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Initialises the Maps SDK so that BitmapDescriptorFactory and CameraUpdateFactory can be
        // used before the map is drawn.
        MapsInitializer.initialize(context.getApplicationContext());

        try {
            // The host must implement both interfaces; if either cast fails, a ClassCastException
            // is thrown and attaching stops.
            mListener = (OnFragmentInteractionListener) context;
            mErrorListner = (Response.ErrorListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The order of these steps matters: setUpClusterer needs mMap, and the camera move and
        // both fetches need the cluster manager.
        mMap = googleMap;

        setUpMap();
        setUpClusterer();

        if(mCurrentLocation == null){
            // With no location, the camera opens on the default coordinates at the wider zoom 10;
            // a known location uses the closer zoom 16.
            LatLng firstPosition = new LatLng(
                    Double.parseDouble(getString(R.string.location_info_latitude_default_value)),
                    Double.parseDouble(getString(R.string.location_info_longitude_default_value))
            );
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPosition,10));
        }else{
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    mCurrentLocation.getLatitude(),
                    mCurrentLocation.getLongitude()
            ),16));
        }
        // Stored reports are drawn first so that they appear at once; fetchFromCloud then redraws
        // from the database after the server's answer has been stored.
        fetchFromLocal();
        fetchFromCloud();
    }

    private void fetchFromCloud() {
        // Clears markers and items at once; a PutReportOnMapTask started just before still refills
        // the manager, because its onPostExecute runs later on the main thread.
        mMap.clear();
        mClusterManager.clearItems();


        // Both bounds are sent as text in this pattern: a two-digit day, a short month name, a
        // four-digit year and 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        Calendar cal = Calendar.getInstance();

        // Hour, minute and second are set to zero, so sdate is the start of today in the device's
        // time zone.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date sdate = cal.getTime();
        // The end bound is 1000*60*60*24 = 86,400,000 ms, exactly 24 hours after sdate; this
        // product fits in an int.
        Date edate = new Date(sdate.getTime() + 1000 * 60 * 60 * 24);

        try {
            ReportRequest reportRequest = ReportRequest.newInstance(
                    getContext().getApplicationContext(),
                    sdf.format(sdate),
                    sdf.format(edate),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject result = new JSONObject(response);
                                // Any status other than "success" leaves both the database and the
                                // map unchanged.
                                if (result.getString("status").equals("success")) {
                                    JSONArray data = result.getJSONArray("data");
                                    JSONObject reportObject;
                                    for (int i = 0; i < data.length(); i++) {
                                        reportObject = data.getJSONObject(i);

                                        long id = 0;
                                        // Fields are read by name. If getString fails on a missing
                                        // field, the exception ends the loop and skips the redraw
                                        // below, but reports inserted before that point stay
                                        // stored.
                                        String reportId = reportObject.getString("r_id");
                                        String userId  = reportObject.getString("r_uid");
                                        String location  = reportObject.getString("r_location");
                                        double latitude  = Double.parseDouble(reportObject.getString("r_lat"));
                                        double longitude  = Double.parseDouble(reportObject.getString("r_lon"));
                                        String device  = reportObject.getString("r_device");
                                        String image  = reportObject.getString("r_img");
                                        // The location text also serves as the marker title shown
                                        // by ReportClusterRenderer.
                                        String title  = location;
                                        String description  = reportObject.getString("r_description");
                                        String plat_no  = reportObject.getString("plat_no");
                                        if (plat_no == null) plat_no = plat_no + " "; // checker in case of null on plat no
                                        String datetime  = reportObject.getString("r_datetime");

                                        // Both arrays must be present; each element becomes a
                                        // Category or a Violation through that class's JSON
                                        // constructor.
                                        JSONArray categoryArray = reportObject.getJSONArray("r_categories");
                                        Categories categories = new Categories();
                                        JSONArray violationArray = reportObject.getJSONArray("j_pelanggaran");
                                        Violations violations = new Violations();

                                        for (int j=0; j<categoryArray.length(); j++){
                                            Category category = new Category(categoryArray.getJSONObject(j));
                                            categories.add(category);
                                        }

                                        for (int k=0; k<violationArray.length(); k++){
                                            Violation violation = new Violation(violationArray.getJSONObject(k));
                                            violations.add(violation);
                                        }

                                        Responses reponses = new Responses();


                                        Report report = new Report(
                                                id,reportId,userId,location,latitude,longitude,device,image,title,description,datetime,categories,plat_no,violations,reponses,false,"",""
                                        );

                                        // save to database
                                        ReportContract reportContract = new ReportContract();
                                        // The report is inserted only when reportContract.isAny
                                        // returns false for it; otherwise the downloaded copy is
                                        // dropped.
                                        SQLiteDatabase db = DatabaseHelper.getInstance(getContext().getApplicationContext(), RegisterTable.getInstance().getContracts()).getWritableDatabase();
                                        if(!reportContract.isAny(db, report)){
                                            reportContract.insert(db,report);
                                        }

                                    }

                                    // The redraw runs after the whole array has been stored, so
                                    // stored and new reports appear together.
                                    fetchFromLocal();

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    mErrorListner

            );
            // A failed request is reported to mErrorListner, the host activity.
            mRequestQueue.add(reportRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the map at once, then loads today's reports from the database on a background thread;
     * markers reappear only when that task finishes.
     */
    private void fetchFromLocal() {
        mMap.clear();
        mClusterManager.clearItems();
        new PutReportOnMapTask().execute();
    }


    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Reads the reports on a worker thread and hands them to the main thread, where the cluster
     * manager is updated.
     */
    private class PutReportOnMapTask extends AsyncTask<Void, Void, Reports> {

        @Override
        protected Reports doInBackground(Void... params) {

            ReportContract reportContract = new ReportContract();
            // getContext() is called on the worker thread, so the fragment must still be attached
            // when the task runs.
            SQLiteDatabase db = DatabaseHelper.getInstance(getContext().getApplicationContext(), RegisterTable.getInstance().getContracts()).getReadableDatabase();

            Reports reports = reportContract.getReportsToday(db);

            return reports;
        }

        @Override
        protected void onPostExecute(Reports reports) {
            super.onPostExecute(reports);
            // The items are replaced here on the main thread, so reloads that overlap don't stack
            // copies.
            mClusterManager.clearItems();
            for (Report report : reports) {
                addItems(report);
            }
            // The new items reach the map only after cluster() is called.
            mClusterManager.cluster();
        }
    }


    /**
     * Reports and clusters both use the marker19 icon; they differ only in their titles.
     */
    public class ReportClusterRenderer extends DefaultClusterRenderer<Report> {

        public ReportClusterRenderer(Context context, GoogleMap map, ClusterManager<Report> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Report item, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(item, markerOptions);
            markerOptions
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker19))
                    .title(item.getTitle() + ", " + parseDateToddMMyyyy(item.getDatetime()));

        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Report> cluster, MarkerOptions markerOptions) {
            super.onBeforeClusterRendered(cluster, markerOptions);
            markerOptions
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker19))
                    .title(String.valueOf(cluster.getSize()) + " laporan");
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Two or more nearby reports are grouped into a cluster; a lone report keeps its own
            // marker.
            return cluster.getSize() > 1;
        }
    }



    /**
     * Rewrites "yyyy-MM-dd HH:mm:ss" text into "dd-MMM-yyyy HH:mm:ss", the same pattern used for
     * the server query bounds; month names follow the device's default locale. If the text does
     * not parse, the exception is printed and null is returned.
     */
    private String parseDateToddMMyyyy (String time) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = "dd-MMM-yyyy HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
