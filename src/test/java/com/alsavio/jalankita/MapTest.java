/*
 * Checks the main screen's map. Reports posted to the backend with a timestamp from today are
 * downloaded, stored once, and drawn as markers, which these tests read as TextView children of
 * the MapView; nearby reports merge into an "N laporan" cluster. Other tests open the cluster list
 * and a report's detail dialog, check that plate and fine are hidden, and check that the detail
 * survives recreation. The rest cover the camera's default and last-known-location positions and
 * the connection-error toast when the server is down. seed uploads one photo and posts three
 * reports: two close together and one far away.
 */
package com.alsavio.jalankita;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavio.db.DatabaseHelper;
import com.alsavio.jalankita.db.contract.ReportContract;
import com.alsavio.jalankita.db.util.RegisterTable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private Harness server;
    /**
     * One minute before now, in the server's timestamp format, so the posted reports count as
     * today's.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            .format(new Date(System.currentTimeMillis() - 60000));

    @Before
    public void start() throws Exception {
        server = Harness.startServer();
        Harness.session("1", "budi@jalan.id");
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private void report(String location, String lat, String lon, String plate, String violations) throws Exception {
        // Posts the report with the timestamp from today.
        report(today, location, lat, lon, plate, violations);
    }

    private void report(String time, String location, String lat, String lon, String plate, String violations) throws Exception {
        // Every report carries categories "4" and "6"; violations go in as "pelanggar", and the
        // plate may be empty.
        server.post("apis/report/addreport", "user_id", "1", "timereport", time, "location", location,
                "description", "Lubang di " + location, "latitude", lat, "longitude", lon, "device", "Pixel",
                "image", "photo.jpg", "categories", "{\"data\":[\"4\",\"6\"]}", "pelanggar", violations,
                "j_pelanggaran", "[]", "plat_no", plate);
    }

    /** A 16 x 8 photo whose EXIF orientation says to turn it a quarter clockwise. */
    private void seed() throws Exception {
        // 16 wide and 8 high, so once turned upright it is 8 wide and 16 high, which
        // clusterListOpensTheDetailOfAReport checks.
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        byte[] plain = jpeg.toByteArray();
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // The segment is inserted after the JPEG's first two bytes, ahead of the rest of the
        // encoded image.
        photo.write(plain, 0, 2);
        photo.write(exif);
        photo.write(plain, 2, plain.length - 2);
        // Uploaded as photo.jpg, the image name every posted report carries.
        server.upload("photo.jpg", photo.toByteArray());
        // The first two are about 0.0005 degrees apart and are expected to share a cluster; the
        // third is far away and stays a single marker.
        report("Jl. Sudirman", "-6.2000", "106.8000", "B 1234 CD", "{\"data\":[\"1\",\"2\"]}");
        report("Jl. Thamrin", "-6.2005", "106.8005", "", "{\"data\":[]}");
        report("Jl. Asia Afrika", "-6.9175", "107.6191", "D 42 XY", "{\"data\":[\"3\"]}");
    }

    private static GoogleMap map(MainActivity activity) {
        // getMapAsync delivers through a callback; idling the looper runs it, so the array holds
        // the map, or null if no callback ran.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.maps)).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map[0];
    }

    private static List<TextView> markers(MainActivity activity) {
        // Every MapView child is cast to TextView; a child of any other type throws
        // ClassCastException.
        MapView mapView = activity.findViewById(R.id.maps);
        List<TextView> markers = new ArrayList<>();
        for (int i = 0; i < mapView.getChildCount(); i++) markers.add((TextView) mapView.getChildAt(i));
        return markers;
    }

    private static TextView marker(MainActivity activity, String prefix) {
        // Returns the first marker whose text starts with prefix, or null; single markers start
        // with the location followed by ", ".
        for (TextView marker : markers(activity)) {
            if (marker.getText().toString().startsWith(prefix)) return marker;
        }
        return null;
    }

    private static long storedReports() {
        // Counts rows in the local report table directly.
        return android.database.DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(
                RuntimeEnvironment.getApplication(), RegisterTable.getInstance().getContracts())
                .getReadableDatabase(), ReportContract.Report.TABLE_NAME);
    }

    @Test
    public void todaysReportsAreClusteredOnTheMap() throws Exception {
        seed();
        // Timestamped earlier than today, so it is expected neither on the map nor in the stored
        // count of three.
        report("2026-01-05 10:00:00", "Jl. Braga", "-6.9170", "107.6090", "", "{\"data\":[]}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two markers are expected: the cluster of the two nearby reports and the far one.
        Harness.await(() -> markers(activity).size() == 2 && marker(activity, "2 laporan") != null);
        assertEquals(3, storedReports());
        TextView far = marker(activity, "Jl. Asia Afrika, ");
        // A single marker's text ends with today's year, a space, and today's HH:mm:ss time.
        assertTrue(far.getText().toString().endsWith(today.substring(0, 4) + " " + today.substring(11)));

        // a second download stores nothing twice
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sleep lets the second activity's download run; the stored count must still be 3
        // afterwards.
        Thread.sleep(500);
        Harness.await(() -> storedReports() == 3);

        CameraPosition camera = map(activity).getCameraPosition();
        // With no known location, the camera uses zoom 10 and the latitude from the default string
        // resource.
        assertEquals(10f, camera.zoom, 0);
        assertEquals(Double.parseDouble(activity.getString(R.string.location_info_latitude_default_value)),
                camera.target.latitude, 0);
    }

    @Test
    public void clusterListOpensTheDetailOfAReport() throws Exception {
        seed();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.await(() -> marker(activity, "2 laporan") != null);
        marker(activity, "2 laporan").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is searched among all texts in the dialog's views.
        assertTrue(Harness.texts(list.getWindow().getDecorView())
                .contains(activity.getString(R.string.title_dialog_reports_on_map)));
        ListView rows = list.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        List<String> titles = List.of(rows.getAdapter().getItem(0).toString(), rows.getAdapter().getItem(1).toString());
        assertTrue(titles.contains("Jl. Sudirman") && titles.contains("Jl. Thamrin"));
        int chosen = titles.indexOf("Jl. Sudirman");
        // Position and id are both the chosen index; the click must open the detail fragment
        // tagged "detail".
        rows.performItemClick(rows.getAdapter().getView(chosen, null, rows), chosen, chosen);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Dialog detail = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("detail")).getDialog();
        assertEquals("Jl. Sudirman", text(detail, R.id.tvLocation));
        assertEquals("Lubang di Jl. Sudirman", text(detail, R.id.tvInformation));
        assertEquals("B 1234 CD", text(detail, R.id.tvNoPlat));
        // The two category names are joined by " , ".
        assertEquals("Jalan rusak , Pelanggaran lalu lintas", text(detail, R.id.category));
        // The fine for violations "1" and "2", formatted with the default locale's grouping and
        // prefixed with "Rp. ".
        assertEquals("Rp. " + java.text.NumberFormat.getInstance().format(750000), text(detail, R.id.tvDenda));
        assertTrue(text(detail, R.id.tvTanggal).endsWith(today.substring(11)));
        ImageView photo = detail.findViewById(R.id.ivReport);
        // the server's photo turned upright, not a 64-pixel placeholder
        Harness.await(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() == 16);
        // Height 16 and width 8 together show that the 16 x 8 photo was turned.
        assertEquals(8, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void singleReportWithoutPlateHidesPlateAndFine() throws Exception {
        // The report has an empty plate and an empty violation list.
        report("Jl. Thamrin", "-6.2005", "106.8005", "", "{\"data\":[]}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Harness.await(() -> marker(activity, "Jl. Thamrin, ") != null);
        marker(activity, "Jl. Thamrin, ").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Dialog detail = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("detail")).getDialog();
        assertEquals("Jl. Thamrin", text(detail, R.id.tvLocation));
        // Without a plate, both the plate view and the fine view are hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tvNoPlat).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tvDenda).getVisibility());

        // the detail is shown again when the screen is recreated, e.g. on rotation
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog is looked up in the recreated activity's fragment manager.
        Dialog again = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("detail")).getDialog();
        assertEquals("Jl. Thamrin", text(again, R.id.tvLocation));
    }

    @Test
    public void cameraCentresOnTheLastKnownPosition() throws Exception {
        // With the permission granted the app can read the last known location, so the camera must
        // centre there at zoom 16.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.25);
        here.setLongitude(106.9);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CameraPosition camera = map(activity).getCameraPosition();
        assertEquals(16f, camera.zoom, 0);
        assertEquals(-6.25, camera.target.latitude, 0);
        assertEquals(106.9, camera.target.longitude, 0);
    }

    @Test
    public void failedDownloadTellsTheUser() throws Exception {
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for any toast to appear; its text must be the connection error string.
        Harness.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_connection),
                ShadowToast.getTextOfLatestToast());
    }
}
