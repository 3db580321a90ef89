/*
 * Drives the report form end to end under Robolectric. takePhoto() taps the main screen's button,
 * writes a small JPEG where the camera intent asked, returns the result and builds
 * AddReportActivity from the intent started next, waiting for its five category rows. Tests then
 * call fix(), fill() and check() and tap send. Outcomes are read from the Harness server (received
 * reports and uploads), from the app's tables through db(), and from the fragments and dialogs
 * shown. Each test gets a fresh server and session from start(), and stop() shuts the server.
 */
package com.alsavio.jalankita;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavio.db.DatabaseHelper;
import com.alsavio.jalankita.db.contract.ReportContract;
import com.alsavio.jalankita.db.contract.ReportDraftContract;
import com.alsavio.jalankita.db.util.RegisterTable;
import com.alsavio.jalankita.model.Categories;
import com.alsavio.jalankita.model.Reports;
import com.alsavio.jalankita.model.Violations;
import com.alsavio.jalankita.util.ServerInfoPref;
import com.alsavio.jalankita.volley.AddReportRequest;
import com.alsavio.jalankita.volley.util.VolleyUtil;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Started fresh for each test and stopped in stop(); tests read what it received with
     * get(path), whose "data" array holds the sent reports, and uploaded files with
     * download(path).
     */
    private Harness server;
    private LocationManager locationManager;
    /**
     * Set by takePhoto() to the file named in the camera intent's EXTRA_OUTPUT; tests compare the
     * sent image name, the uploaded bytes and the saved draft's path and uri against it.
     */
    private File photo;

    @Before
    public void start() throws Exception {
        server = Harness.startServer();
        // User id "1" is the id the tests later pass to getReportsByUserId to find what was
        // stored.
        Harness.session("1", "budi@jalan.id");
        Context app = RuntimeEnvironment.getApplication();
        // Granted up front so the flow does not stop at a permission request;
        // locationIsAskedForBeforeTracking denies fine location again to see the request being
        // made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is on by default; gpsOffAsksToEnableIt turns it off before the form opens.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * The device's media provider, which the framework asks to scan a camera's file output; it
     * answers with the file's own uri.
     */
    public static class MediaProvider extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every data call is a no-op: query and insert give null, delete and update report 0 rows,
         * so nothing is ever stored in this provider.
         */
        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /** Takes a photo from the main screen and opens the report form with it. */
    private ActivityController<AddReportActivity> takePhoto() throws Exception {
        // Registered before MainActivity is built so that media-store calls made during the flow
        // reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        // No camera runs: the shadow only records the intent started for a result, which the test
        // answers itself below.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 16 by 16 bitmap compressed to JPEG at quality 90 gives a real image file, whose bytes
        // reportIsSentWithItsPhoto later compares with the server's copy.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app has to find the photo at the EXTRA_OUTPUT
        // path it chose; it is then expected to start the form for a result.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent form = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddReportActivity.class.getName(), form.getComponent().getClassName());
        // Built from that very intent so the form gets the extras the main screen put in it.
        ActivityController<AddReportActivity> controller = Robolectric.buildActivity(AddReportActivity.class, form).setup();
        ListView categories = controller.get().findViewById(R.id.lvCategory);
        // Categories fill in asynchronously; tests index rows 0 to 4, so acting before all five
        // are there would tick the wrong rows or fail.
        Harness.await(() -> categories.getAdapter().getCount() == 5);
        return controller;
    }

    /**
     * Feeds one GPS fix at -6.21, 106.82 to the shadow location manager and runs the main looper,
     * so listeners posted there see the fix before the next step; reportIsSentWithItsPhoto expects
     * these exact values as r_lat and r_lon.
     */
    private void fix() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-6.21);
        location.setLongitude(106.82);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void check(Activity activity, int list, int position) {
        ListView listView = activity.findViewById(list);
        // getView with a null convertView builds a fresh row rather than finding the one on
        // screen, so ticking it reaches the form only through the adapter's own checkbox listener.
        View row = listView.getAdapter().getView(position, null, listView);
        // Violation rows are a CheckBox themselves; category rows hold one with id cbCategory.
        CheckBox box = row instanceof CheckBox ? (CheckBox) row : row.findViewById(R.id.cbCategory);
        box.setChecked(true);
    }

    private static void fill(Activity activity, String description) {
        ((EditText) activity.findViewById(R.id.etLocation)).setText("Jl. Gatot Subroto");
        ((EditText) activity.findViewById(R.id.etDescription)).setText(description);
    }

    private static boolean succeeded(AddReportActivity activity) {
        // A sent report, or a kept draft, replaces the form in R.id.fragment with
        // SuccessReportingFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof SuccessReportingFragment;
    }

    private static SQLiteDatabase db() {
        // Same DatabaseHelper singleton and registered contracts as the app, so reads see the rows
        // it wrote.
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(),
                RegisterTable.getInstance().getContracts()).getReadableDatabase();
    }

    @Test
    public void reportIsSentWithItsPhoto() throws Exception {
        AddReportActivity activity = takePhoto().get();
        fix();
        fill(activity, "Truk parkir di bahu jalan");
        // Category rows 1 and 4 are sent as category ids "2" and "6"; picking them shows the
        // violation section and loads four violation rows, of which row 3 goes out as jp_id "4".
        check(activity, R.id.lvCategory, 1);
        check(activity, R.id.lvCategory, 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llViolationAddReport).getVisibility());
        ListView violations = activity.findViewById(R.id.lvViolation1);
        Harness.await(() -> violations.getAdapter().getCount() == 4);
        ((EditText) activity.findViewById(R.id.etNoKendaraan)).setText("B 9 ZZ");
        check(activity, R.id.lvViolation1, 3);
        activity.findViewById(R.id.fab).performClick();

        // Sending runs off the main thread, so the test waits for the success fragment before
        // reading the server.
        Harness.await(() -> succeeded(activity));
        JSONObject sent = server.get("apis/detailinfo").getJSONArray("data").getJSONObject(0);
        assertEquals("Jl. Gatot Subroto", sent.getString("r_location"));
        assertEquals("Truk parkir di bahu jalan", sent.getString("r_description"));
        // A delta of 0 means the fix must be sent unrounded.
        assertEquals(-6.21, sent.getDouble("r_lat"), 0);
        assertEquals(106.82, sent.getDouble("r_lon"), 0);
        assertEquals(android.os.Build.MODEL, sent.getString("r_device"));
        assertEquals("B 9 ZZ", sent.getString("plat_no"));
        assertEquals("2", sent.getJSONArray("r_categories").getJSONObject(0).getString("category_id"));
        assertEquals("6", sent.getJSONArray("r_categories").getJSONObject(1).getString("category_id"));
        JSONArray fines = sent.getJSONArray("j_pelanggaran");
        assertEquals(1, fines.length());
        assertEquals("4", fines.getJSONObject(0).getString("jp_id"));
        assertEquals(photo.getName(), sent.getString("r_img"));
        // The server must hold, under uploads/ plus the file name, the same bytes as the local
        // photo, so the image is uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.download("uploads/" + photo.getName()));

        // The report is also kept locally for user "1", under the id the server gave it.
        Reports stored = new ReportContract().getReportsByUserId(db(), "1");
        assertEquals(1, stored.size());
        assertEquals(sent.getString("r_id"), stored.get(0).getReportId());

        // OK closes the form and hands RESULT_OK back to the screen that started it.
        activity.findViewById(R.id.buttonOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formMistakesAreMarkedAndNothingIsSent() throws Exception {
        AddReportActivity activity = takePhoto().get();
        fix();
        // A blank description with one category ticked must be flagged on the description field
        // itself.
        fill(activity, "");
        check(activity, R.id.lvCategory, 0);
        activity.findViewById(R.id.fab).performClick();
        assertEquals(activity.getString(R.string.empty_description),
                ((EditText) activity.findViewById(R.id.etDescription)).getError());

        fill(activity, "Banjir");
        ListView categories = activity.findViewById(R.id.lvCategory);
        ((CheckBox) categories.getAdapter().getView(0, null, categories).findViewById(R.id.cbCategory)).setChecked(false);
        activity.findViewById(R.id.fab).performClick();
        // The sleep lets any background send reach the server and idling runs any callbacks it
        // posted, so a zero count means nothing was sent rather than not sent yet.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, server.get("apis/detailinfo").getJSONArray("data").length());
        assertTrue(!succeeded(activity));
    }

    private void confirmDraft(AddReportActivity activity) throws Exception {
        // This dialog lives in the framework fragment manager, not the support one that alert()
        // reads; its positive button agrees to keep the report as a draft.
        Harness.await(() -> activity.getFragmentManager().findFragmentByTag("alert_dialog_confirm_connect") != null);
        android.app.DialogFragment confirm = (android.app.DialogFragment)
                activity.getFragmentManager().findFragmentByTag("alert_dialog_confirm_connect");
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void slowServerGetsTheReportOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Port 0 takes any free port; the socket accepts connections but never answers, so a
        // request to it can only time out.
        try (ServerSocket slow = new ServerSocket(0)) {
            ServerInfoPref.saveIpAddress(app, "127.0.0.1:" + slow.getLocalPort());
            List<Socket> requests = Collections.synchronizedList(new ArrayList<>());
            // Collects each connection; accept throws once try-with-resources closes the socket,
            // which ends the thread.
            new Thread(() -> {
                try {
                    while (true) requests.add(slow.accept());
                } catch (IOException closed) {
                }
            }).start();
            VolleyError[] error = new VolleyError[1];
            // Sent straight through the shared Volley queue, without the form, so what is measured
            // is the request's own timeout and resend behaviour.
            VolleyUtil.getInstance(app).getRequestQueue().add(AddReportRequest.newInstance(app, "1",
                    "2026-12-16 08:00:00", "Jl. Merdeka", "Banjir", "-6.2", "106.8", "Pixel", "a.jpg",
                    new Categories(), "", new Violations(), response -> { }, e -> error[0] = e));
            // a report sent again after the timeout would be a second report on the server
            long deadline = System.currentTimeMillis() + 25000;
            // Stops at the first error, at a second connection (a resend) or after 25 seconds;
            // idleFor moves the main looper's clock so Volley replies posted there are delivered,
            // and the sleep gives the network threads real time.
            while (error[0] == null && requests.size() < 2 && System.currentTimeMillis() < deadline) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            assertTrue(error[0] instanceof TimeoutError);
            // Exactly one connection means the timeout was reported without the request being sent
            // again.
            assertEquals(1, requests.size());
        }
    }

    @Test
    public void unreachableServerKeepsADraft() throws Exception {
        AddReportActivity activity = takePhoto().get();
        // Stopping the server before sending makes the send fail, which is what brings up the
        // draft question.
        server.stop();
        fix();
        fill(activity, "Lampu lalu lintas mati");
        check(activity, R.id.lvCategory, 3);
        activity.findViewById(R.id.fab).performClick();
        confirmDraft(activity);

        // A kept draft still ends on the success screen.
        assertTrue(succeeded(activity));
        Reports drafts = new ReportDraftContract().getReportsByUserId(db(), "1");
        assertEquals(1, drafts.size());
        assertEquals(photo.getAbsolutePath(), drafts.get(0).getFilePath());
        assertEquals(Uri.fromFile(photo).toString(), drafts.get(0).getFileUri());
        assertEquals("Lampu lalu lintas mati", drafts.get(0).getDescription());
    }

    @Test
    public void noConnectionAsksBeforeKeepingADraft() throws Exception {
        AddReportActivity activity = takePhoto().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the form asks before sending and
        // nothing reaches the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fix();
        fill(activity, "Pohon tumbang");
        check(activity, R.id.lvCategory, 0);
        activity.findViewById(R.id.fab).performClick();
        confirmDraft(activity);

        assertEquals(1, new ReportDraftContract().getReportsByUserId(db(), "1").size());
        assertEquals(0, server.get("apis/detailinfo").getJSONArray("data").length());
    }

    @Test
    public void formSurvivesRecreation() throws Exception {
        ActivityController<AddReportActivity> controller = takePhoto();
        // recreate() destroys and rebuilds the activity; the form fragment must be back in
        // R.id.fragment afterwards.
        controller.recreate();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment)
                instanceof AddReportActivityFragment);
    }

    @Test
    public void locationIsAskedForBeforeTracking() throws Exception {
        // Fine location is denied before the form opens, so the form has to request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddReportActivity activity = takePhoto().get();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Without the permission a fix must not reach the static mLastLocation.
        fix();
        assertNull(AddReportActivityFragment.mLastLocation);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric only records the request, so the grant is passed to
        // onRequestPermissionsResult by hand with request code 0; tracking must start then.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        fix();
        assertNotNull(AddReportActivityFragment.mLastLocation);
    }

    private static String alert(AddReportActivity activity) {
        // Idling first lets a dialog shown from a posted callback be added; the support fragment
        // tagged AlertDialogFragment must exist by then.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        return ((TextView) fragment.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void gpsOffAsksToEnableIt() throws Exception {
        // GPS being off when the form opens must bring up the enable-GPS dialog.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AddReportActivity activity = takePhoto().get();
        assertEquals(activity.getString(R.string.confirm_gps_enable), alert(activity));
    }

    @Test
    public void noFixInTimeOffersARetry() throws Exception {
        AddReportActivity activity = takePhoto().get();
        // Moves the main looper's clock 61 seconds with no fix, past the form's wait for a
        // location, so the no-location dialog shows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(activity.getString(R.string.location_network_not_available), alert(activity));

        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        ((AlertDialog) fragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        fix();
        assertNotNull(AddReportActivityFragment.mLastLocation);
    }
}
