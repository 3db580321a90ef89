/*
 * Checks that report drafts saved on the device reach the server through each upload path:
 * launching the main screen, a connectivity broadcast, a direct upload task, and several runs
 * started at once. It also checks that drafts stay when the server is stopped. Each test starts
 * the backend through Harness, logs user "1" in, and seeds two drafts whose photo files hold known
 * bytes. assertSent then waits for the draft table to empty and compares three things with those
 * files: the server's report list, the server ids stored locally, and the uploaded photo bytes.
 * Setup must finish before any activity is built, because startServer resets the app's singletons
 * and points the app at the new port.
 */
package com.alsavio.jalankita;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.alsavio.db.DatabaseHelper;
import com.alsavio.jalankita.db.contract.ReportContract;
import com.alsavio.jalankita.db.contract.ReportDraftContract;
import com.alsavio.jalankita.db.util.RegisterTable;
import com.alsavio.jalankita.model.Categories;
import com.alsavio.jalankita.model.Category;
import com.alsavio.jalankita.model.Report;
import com.alsavio.jalankita.model.Reports;
import com.alsavio.jalankita.model.Responses;
import com.alsavio.jalankita.model.Violations;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DraftTest {
    /**
     * Started fresh for each test; stop in teardown ends the process, so the next test gets its
     * own server and port.
     */
    private Harness server;
    /**
     * Photo files in seeding order, so index 0 is draft_a.jpg and index 1 is draft_b.jpg;
     * assertSent maps an uploaded image name back to its file through this order.
     */
    private final List<File> photos = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = Harness.startServer();
        Harness.session("1", "budi@jalan.id");
        // A single category shared by both drafts.
        Categories categories = new Categories();
        categories.add(new Category("3", "Genangan air", "icons/puddle.png"));
        for (String name : new String[]{"draft_a.jpg", "draft_b.jpg"}) {
            File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            // Each file's content includes its own name, so the byte comparison in assertSent
            // catches a photo uploaded under the other draft's name.
            Files.write(photo.toPath(), ("photo " + name).getBytes("UTF-8"));
            photos.add(photo);
            // Drafts are stored for user "1", the same id that drafts() and assertSent query, with
            // the photo given both as a file URI and as an absolute path.
            new ReportDraftContract().insert(db(), new Report(0, "", "1", "Jl. " + name, -6.3, 106.7, "Pixel",
                    name, "Jl. " + name, "Banjir", "2026-12-16 08:00:00", categories, "", new Violations(),
                    new Responses(), false, Uri.fromFile(photo).toString(), photo.getAbsolutePath()));
        }
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Goes through the app's DatabaseHelper singleton, so the test reads the same database the app
     * writes; Harness.resetSingletons closes it between tests.
     */
    private static SQLiteDatabase db() {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(),
                RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }

    /**
     * Counts drafts still waiting for user "1"; zero means every draft has left the draft table.
     */
    private static int drafts() {
        return new ReportDraftContract().getReportsByUserId(db(), "1").size();
    }

    /** Both reports are on the server with their photos, and stored under the server's ids. */
    private void assertSent() throws Exception {
        // Pumps the main looper until the draft table is empty, for up to ten seconds, before
        // reading the server.
        Harness.await(() -> drafts() == 0);
        // The server's report list comes back under "data"; exactly two entries means neither
        // draft was sent twice.
        JSONArray sent = server.get("apis/detailinfo").getJSONArray("data");
        assertEquals(2, sent.length());
        Reports stored = new ReportContract().getReportsByUserId(db(), "1");
        assertEquals(2, stored.size());
        List<String> ids = new ArrayList<>();
        for (Report report : stored) ids.add(report.getReportId());
        // For each sent report, its server id must appear among the locally stored reports, and
        // the uploaded file must match the local photo byte for byte.
        for (int i = 0; i < 2; i++) {
            assertTrue(ids.contains(sent.getJSONObject(i).getString("r_id")));
            String image = sent.getJSONObject(i).getString("r_img");
            // Any image name other than draft_a.jpg is taken to be draft_b.jpg; the byte
            // comparison still fails if the name is something else.
            File photo = photos.get(image.equals("draft_a.jpg") ? 0 : 1);
            assertArrayEquals(Files.readAllBytes(photo.toPath()), server.download("uploads/" + image));
        }
    }

    @Test
    public void launchingTheMainScreenSendsTheDrafts() throws Exception {
        // setup() takes the activity through its lifecycle to resumed, and that alone must start
        // sending.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSent();
    }

    @Test
    public void connectivityChangeSendsTheDrafts() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after the offline phase.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // With no active network, the launch must leave both drafts in place.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The real sleep lets background work run; idling then drains whatever it posted to the
        // main looper.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, drafts());

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        // The broadcast is what must trigger the resend, now that a network is active again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertSent();
    }

    @Test
    public void uploadTaskSendsTheDrafts() throws Exception {
        // get() only constructs the activity without running its lifecycle, so the task alone must
        // do the sending.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        new UploadFileToServerTask(activity).execute(0);
        assertSent();
    }

    @Test
    public void overlappingRunsSendEachDraftOnce() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two direct calls plus a task start three sends at once; assertSent still requires
        // exactly two reports on the server.
        activity.UploadToServer();
        activity.UploadToServer();
        new UploadFileToServerTask(activity).execute(0);
        Harness.await(() -> drafts() == 0);
        // The extra wait after the drafts are gone gives any late run time to post a second copy
        // before the check.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSent();
    }

    @Test
    public void draftsStayWhileTheServerIsDown() throws Exception {
        // With the server stopped every request fails, so both drafts must remain and no server
        // report may be stored.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new UploadFileToServerTask(activity).execute(0);
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, drafts());
        assertEquals(0, new ReportContract().getReportsByUserId(db(), "1").size());
    }
}
