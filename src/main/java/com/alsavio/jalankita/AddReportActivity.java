/*
 * Hosts the add-report form fragment and a send button, and tracks the GPS position while the
 * screen is visible. Send validates the form, then uploads if the device is connected and the
 * reachability handler receives what == 1; otherwise it shows a confirm dialog whose positive
 * answer comes back through onConfirmUpload to save locally. On every resume the permission
 * dispatcher checks location access and then calls getLocation. Each GPS fix is written into a
 * static field of the form fragment, and the tracker stops on pause. The success fragment's ok
 * ends the activity with RESULT_OK, while back and the home arrow end it with RESULT_CANCELED.
 */
package com.alsavio.jalankita;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.alsavio.jalankita.dialogs.ConnectivityConfirmDialog;
import com.alsavio.jalankita.util.ConnectivityReceiver;
import com.alsavio.jalankita.util.LocationUtils;
import com.alsavio.jalankita.util.ServerInfoPref;

import fr.quentinklein.slt.LocationTracker;
import fr.quentinklein.slt.TrackerSettings;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AddReportActivity extends AppCompatActivity
        implements SuccessReportingFragment.OnSuccessFragmentInteraction,
                    ConnectivityConfirmDialog.AlertPositiveListener
{

    /**
     * Bundle key under which the displayed fragment is saved and later restored.
     */
    private static final String STATE_FRAGMENT = "currentFragment";
    /**
     * The send button and onConfirmUpload both cast this to AddReportActivityFragment.
     */
    Fragment fragment;
    private FloatingActionButton fab;
    /**
     * Built on the first GPS request and reused afterwards; it stays null until then, which is why
     * onPause checks it.
     */
    private LocationTracker tracker;

    public AddReportActivity() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar up arrow reports a cancel and finishes, and the super call still runs
        // afterwards.
        if ( itemId == android.R.id.home){
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_add_report);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /* replacing fragment */
        if (savedInstanceState != null) {
            // After the activity is recreated, the saved fragment instance is reused so the form
            // input survives; a first launch gets an empty form.
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, STATE_FRAGMENT);
        }else{
            fragment = new AddReportActivityFragment();
        }
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.fragment,fragment).commit();


        /* fab Send */
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( final View view) {
                final AddReportActivityFragment addReportActivityFragment = (AddReportActivityFragment)fragment;
                // Nothing is sent unless the form validates.
                boolean checkForm = addReportActivityFragment.checkForm();
                if (checkForm) {
                    boolean isConnected = ConnectivityReceiver.isConnected();
                    if ( isConnected ) {
                        /* checks whether the server is reachable before uploading */
                        String baseUrl = "http://" + ServerInfoPref.getIpAddress(getApplicationContext());
                        // A no-argument Handler binds to the thread that creates it, here the UI
                        // thread, so the callback may touch the fragment and show dialogs. A what
                        // value of 1 uploads, and any other value falls back to the local-save
                        // dialog.
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message message) {
                                boolean result = message.what == 1;
                                if ( !result ) {
                                    UploadFileToLokal();
                                }else{
                                    addReportActivityFragment.upload();
                                }
                            }
                        };
                        int timeout = 300;
                        // The URL and timeout go to the reachability check, which reports its
                        // answer through the handler.
                        ConnectivityReceiver.isNetworkAvailable(handler, timeout, baseUrl);
                    } else {
                        UploadFileToLokal();
                    }
                }
            }
        });


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Saves nothing itself; it only asks the user. The dialog goes through the framework
     * FragmentManager, not the support one that holds the form.
     */
    public void UploadFileToLokal() {
        android.app.FragmentManager fm = getFragmentManager();
        ConnectivityConfirmDialog alert_dialog = new ConnectivityConfirmDialog();
        alert_dialog.show(fm, "alert_dialog_confirm_connect");
    }

    @Override
    public void onConfirmUpload() {
        // Runs after the user confirms the dialog, and the form fragment performs the local save.
        AddReportActivityFragment addReportActivityFragment = (AddReportActivityFragment) fragment;
        addReportActivityFragment.UploadToLokal();
    }


    @Override
    public void ok() {
        // Reached from the success fragment, so the calling screen receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops GPS updates while the screen is hidden, and onResume starts them again through the
        // permission check.
        if( tracker != null ){
            tracker.stopListening();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls getLocation right away when permission is already held; otherwise it requests the
        // permission, and the flow continues in onRequestPermissionsResult.
        AddReportActivityPermissionsDispatcher.getLocationWithCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AddReportActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate after the activity is recreated.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Saves the fragment currently in the container rather than the field, so whatever is
        // displayed is what gets restored.
        fragmentManager.putFragment(outState, STATE_FRAGMENT, fragmentManager.findFragmentById(R.id.fragment));
    }

    @NeedsPermission({android.Manifest.permission.ACCESS_FINE_LOCATION})
    public void getLocation(){
        // When GPS is off, the user is asked to enable it and the tracker is not started; the next
        // resume checks again.
        if ( !LocationUtils.isGpsProviderEnabled(this) ){
            LocationUtils.askEnableProviders(this, R.string.confirm_gps_enable, R.string.global_settings, R.string.global_exit);
        }else{
            getLocationGps();
        }
    }
    private void getLocationGps (){
        // Builds the tracker only once, and later calls just restart listening. The settings use
        // GPS only, time out after 60 000 ms, and take updates no more often than every 30 000 ms
        // or 10 m.
        if( tracker == null  ) {
            TrackerSettings trackerSettings = new TrackerSettings()
                    .setUseGPS(true)
                    .setUseNetwork (false)
                    .setUsePassive (false)
                    .setTimeout(60 * 1000)
                    .setTimeBetweenUpdates(30 * 1000)
                    .setMetersBetweenUpdates(10);
            tracker = new LocationTracker(this, trackerSettings)
            {
                @Override
                public void onLocationFound(@NonNull Location location)
                {
                    // Stops after the first fix, so each start stores one location, in a static
                    // field shared with the form fragment.
                    this.stopListening();
                    AddReportActivityFragment.mLastLocation = location;
                }

                @Override
                public void onProviderDisabled(@NonNull String provider) {
                    // Losing the provider while listening brings back the same enable-GPS prompt
                    // used in getLocation.
                    LocationUtils.askEnableProviders(AddReportActivity.this, R.string.confirm_gps_enable, R.string.global_settings, R.string.global_exit);
                }

                @Override
                public void onTimeout() {
                    // On timeout the tracker stops and offers a retry, which calls this method
                    // again and restarts the same tracker.
                    stopListening();
                    LocationUtils.showMessageOKExit(AddReportActivity.this,
                            R.string.location_network_not_available,
                            R.string.global_retry,
                            R.string.global_exit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getLocationGps();
                                }
                            });
                }
            };
        }
        // Reached on every resume and every retry; the callbacks and onPause are the only places
        // that stop it.
        tracker.startListening();
    }
}
