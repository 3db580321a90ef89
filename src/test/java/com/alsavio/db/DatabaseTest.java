/*
 * Robolectric tests that open a real SQLite database through DatabaseHelper with different sets of
 * contracts, then check each contract's insert, update, query, read-flag and delete results
 * against what the tables hold afterwards. Singletons are reset through Harness around every test,
 * so each test begins with a new helper. Reports and drafts come from one builder with a nested
 * category, violation and response, and are compared field by field after a round trip. Their
 * datetimes are relative to the current time, so the "today" queries return one of the two rows.
 */
package com.alsavio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsavio.db.contract.Contracts;
import com.alsavio.db.contract.GcmUserContract;
import com.alsavio.jalankita.Harness;
import com.alsavio.jalankita.db.contract.CategoryContract;
import com.alsavio.jalankita.db.contract.ReportContract;
import com.alsavio.jalankita.db.contract.ReportDraftContract;
import com.alsavio.jalankita.db.contract.ViolationContract;
import com.alsavio.jalankita.db.util.RegisterTable;
import com.alsavio.jalankita.model.Categories;
import com.alsavio.jalankita.model.Category;
import com.alsavio.jalankita.model.Report;
import com.alsavio.jalankita.model.Reports;
import com.alsavio.jalankita.model.Response;
import com.alsavio.jalankita.model.Responses;
import com.alsavio.jalankita.model.Violation;
import com.alsavio.jalankita.model.Violations;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Runs both before and after each test, so a helper built for one test's contracts never
     * carries over into the next.
     */
    @Before
    @After
    public void reset() throws Exception {
        Harness.resetSingletons();
    }

    private static SQLiteDatabase open(Contracts contracts) {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication(), contracts).getWritableDatabase();
    }

    private static SQLiteDatabase appDatabase() {
        // The app's registered contracts, unlike the library RegisterTable of the same simple name
        // used in helperCreatesTheLibraryTables.
        return open(RegisterTable.getInstance().getContracts());
    }

    private static Set<String> tables(SQLiteDatabase db) {
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every schema object; filtering on type 'table' leaves out indexes,
        // views and triggers, and try-with-resources closes the cursor.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        return tables;
    }

    @Test
    public void helperCreatesTheAppTables() {
        // containsAll rather than equality, because the database may hold other tables as well.
        assertTrue(tables(appDatabase()).containsAll(Set.of("report", "report_draft", "category", "pelanggaran")));
    }

    @Test
    public void helperCreatesTheLibraryTables() {
        // Fully qualified because the app's RegisterTable is imported; the library set must create
        // report but not report_draft.
        SQLiteDatabase db = open(com.alsavio.db.util.RegisterTable.getInstance().getContracts());
        assertTrue(tables(db).contains("report"));
        assertFalse(tables(db).contains("report_draft"));
    }

    @Test
    public void gcmUserTokens() {
        Contracts contracts = new Contracts();
        GcmUserContract gcm = new GcmUserContract();
        contracts.add(gcm);
        SQLiteDatabase db = open(contracts);

        // insert is expected to return a positive row id.
        assertTrue(gcm.insert(db, "device-1", "token-a") > 0);
        assertTrue(gcm.isAny(db, "device-1"));
        assertFalse(gcm.isAny(db, "device-2"));
        // update returns the number of rows changed: 1 for the known device, 0 for an unknown one,
        // which does not gain a row.
        assertEquals(1, gcm.update(db, "device-1", "token-b"));
        assertEquals(0, gcm.update(db, "device-2", "token-c"));
        // Read back with raw SQL, so the check does not rely on the contract's own query code.
        try (Cursor c = db.rawQuery("SELECT token FROM gcm_user WHERE device_id = ?", new String[]{"device-1"})) {
            assertTrue(c.moveToFirst());
            assertEquals("token-b", c.getString(0));
        }
    }

    @Test
    public void categoriesStoreUpdateAndEmpty() {
        SQLiteDatabase db = appDatabase();
        CategoryContract contract = new CategoryContract();
        contract.insert(db, new Category("1", "Kecelakaan", "icons/accident.png"));
        contract.insert(db, new Category("6", "Pelanggaran", "icons/violation.png"));

        // The null name must leave "Pelanggaran" in place while the icon is replaced; the
        // getCategory checks below confirm both.
        assertTrue(contract.update(db, new Category("6", null, "icons/new.png")));
        // Updating an id never inserted returns false and adds no row, so the count stays at 2.
        assertFalse(contract.update(db, new Category("9", "Lain", null)));
        Categories stored = contract.getCategories(db);
        assertEquals(2, stored.size());
        Category six = contract.getCategory(db, "6");
        assertEquals("Pelanggaran", six.getName());
        assertEquals("icons/new.png", six.getIcon());
        assertEquals("Kecelakaan", contract.getCategory(db, "1").getName());

        // deleteAll returns how many rows it removed, here both.
        assertEquals(2, contract.deleteAll(db));
        assertTrue(contract.getCategories(db).isEmpty());
    }

    @Test
    public void violationsStoreUpdateAndEmpty() {
        SQLiteDatabase db = appDatabase();
        ViolationContract contract = new ViolationContract();
        contract.insert(db, new Violation("1", "Menerobos lampu merah", "500000", true));
        contract.insert(db, new Violation("2", "Tidak memakai helm", "250000", true));

        // As with categories, the null name keeps "Tidak memakai helm" and only the pay changes to
        // 300000.
        assertTrue(contract.update(db, new Violation("2", null, "300000", true)));
        Violations stored = contract.getViolations(db);
        assertEquals(2, stored.size());
        Violation two = contract.getViolation(db, "2");
        assertEquals("Tidak memakai helm", two.getViolationName());
        assertEquals("300000", two.getViolationPay());
        // isAny is true while the row exists and false once deleteAll has emptied the table.
        assertTrue(contract.isAny(db, two));

        assertEquals(2, contract.deleteAll(db));
        assertTrue(contract.getViolations(db).isEmpty());
        assertFalse(contract.isAny(db, two));
    }

    /**
     * Fills every field, including one nested category, violation and response, so a round trip
     * that loses any of them fails assertWhole.
     */
    private static Report report(String reportId, String datetime) {
        Categories categories = new Categories();
        categories.add(new Category("6", "Pelanggaran", "icons/violation.png"));
        Violations violations = new Violations();
        violations.add(new Violation("2", "Tidak memakai helm", "250000", true));
        Responses responses = new Responses();
        responses.add(new Response(5, "Dishub", "2026-12-16 10:00:00", "Ditindak"));
        return new Report(0, reportId, "1", "Jl. Merdeka", -6.175392, 106.827153, "Pixel", "a.jpg",
                "Jl. Merdeka", "Motor tanpa helm", datetime, categories, "B 1 AB", violations, responses,
                true, "file:///sdcard/a.jpg", "/sdcard/a.jpg");
    }

    private static void assertWhole(Report expected, Report actual) {
        assertEquals(expected.getReportId(), actual.getReportId());
        assertEquals(expected.getUserId(), actual.getUserId());
        assertEquals(expected.getLocation(), actual.getLocation());
        assertEquals(expected.getDescription(), actual.getDescription());
        assertEquals(expected.getDatetime(), actual.getDatetime());
        // A delta of 0 requires the coordinates to come back exactly, not approximately.
        assertEquals(expected.getLatitude(), actual.getLatitude(), 0);
        assertEquals(expected.getLongitude(), actual.getLongitude(), 0);
        assertEquals(expected.getImage(), actual.getImage());
        assertEquals(expected.getPlatNo(), actual.getPlatNo());
        // Nested values are checked against the constants set in report(), which every report
        // built there shares.
        assertEquals("6", actual.getCategories().get(0).getCategoryId());
        assertEquals("250000", actual.getViolations().get(0).getViolationPay());
        assertEquals("Ditindak", actual.getResponses().get(0).getMessage());
        assertEquals(5, actual.getResponses().get(0).getId());
        assertEquals(expected.isRead(), actual.isRead());
    }

    /**
     * Formats the current time plus offset milliseconds as yyyy-MM-dd HH:mm:ss; for example -60000
     * is one minute ago and -2 * 86400000 is two days ago.
     */
    private static String now(long offset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset));
    }

    @Test
    public void reportsComeBackWhole() throws Exception {
        SQLiteDatabase db = appDatabase();
        Report today = report("7", now(-60000));
        // Two days back keeps this report out of getReportsToday, leaving exactly one result
        // there.
        Report yesterday = report("8", now(-2 * 86400000L));
        ReportContract contract = new ReportContract();
        contract.insert(db, today);
        contract.insert(db, yesterday);

        Reports mine = contract.getReportsByUserId(db, "1");
        assertEquals(2, mine.size());
        // The first row returned must be today's report, which was inserted first and is the newer
        // one.
        assertWhole(today, mine.get(0));
        Reports todays = contract.getReportsToday(db);
        assertEquals(1, todays.size());
        assertWhole(today, todays.get(0));

        // report() sets the read flag to true; updateRead returns the number of rows changed.
        assertTrue(contract.IsRead(db, "7"));
        assertEquals(1, contract.updateRead(db, "7", false));
        assertFalse(contract.IsRead(db, "7"));
        // An unknown id changes no rows, and IsRead on it returns false rather than failing.
        assertEquals(0, contract.updateRead(db, "99", true));
        assertFalse(contract.IsRead(db, "99"));
    }

    @Test
    public void draftsComeBackWholeWithTheirPhoto() throws Exception {
        SQLiteDatabase db = appDatabase();
        // Drafts have an empty report id, so both drafts inserted here share the key "".
        Report today = report("", now(-60000));
        ReportDraftContract contract = new ReportDraftContract();
        contract.insert(db, today);
        contract.insert(db, report("", now(-2 * 86400000L)));

        Reports mine = contract.getReportsByUserId(db, "1");
        assertEquals(2, mine.size());
        Reports todays = contract.getReportsToday(db);
        assertEquals(1, todays.size());
        for (Report draft : new Report[]{mine.get(0), todays.get(0)}) {
            assertWhole(today, draft);
            // The local photo path and URI are kept for drafts, and assertWhole does not check
            // them.
            assertEquals("/sdcard/a.jpg", draft.getFilePath());
            assertEquals("file:///sdcard/a.jpg", draft.getFileUri());
        }

        // Both drafts share the empty id, so updating by that id changes 2 rows.
        assertEquals(2, contract.updateRead(db, "", false));
        assertFalse(contract.IsRead(db, ""));
        // Only one of the two rows sharing the empty report id is deleted, so delete must pick the
        // row by more than that id.
        assertEquals(1, contract.delete(db, mine.get(0)));
        assertEquals(1, contract.getReportsByUserId(db, "1").size());
    }
}
