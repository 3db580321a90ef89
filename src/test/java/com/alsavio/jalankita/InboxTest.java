/*
 * Checks the inbox screen against the backend. Reports are posted for user "1" or other users and
 * responses are added to some of them; the test then inspects InboxActivity's expandable list. It
 * covers the options menu opening the inbox, per-report reply counts and red or blue markers, and
 * one child row per report holding all its responses. It also checks that expanding a group marks
 * that report read on the server and that the server's read flag alone decides the marker. With
 * the server down, the inbox must still list the logged-in user's reports. Every test waits with
 * Harness.await for the adapter, because the list is filled only after a server round trip.
 */
package com.alsavio.jalankita;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavio.jalankita.model.Report;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    private Harness server;

    @Before
    public void start() throws Exception {
        server = Harness.startServer();
        Harness.session("1", "budi@jalan.id");
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private void report(String location) throws Exception {
        // Defaults to user "1", the user logged in by setup.
        report("1", location);
    }

    private void report(String userId, String location) throws Exception {
        // Posts a report straight to the server; the tests expect ids in posting order, so the
        // first report is "1" and the second "2".
        server.post("apis/report/addreport", "user_id", userId, "timereport", "2026-12-15 09:00:00",
                "location", location, "description", "Jalan berlubang di " + location, "latitude", "-6.2",
                "longitude", "106.8", "device", "Pixel", "image", "a.jpg", "categories", "{\"data\":[\"4\"]}",
                "plat_no", "");
    }

    @Test
    public void inboxListsRepliesAndMarksThemRead() throws Exception {
        report("Jl. Merdeka");
        report("Jl. Veteran");
        // Both responses go to report "2", the Jl. Veteran one, so it is the replied group and Jl.
        // Merdeka has none.
        server.post("apis/response", "r_id", "2", "replied_by", "Dishub", "message", "Akan diperbaiki");
        server.post("apis/response", "r_id", "2", "replied_by", "Bina Marga", "message", "Sudah diperbaiki");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_inbox));
        assertEquals(InboxActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Built directly rather than from the recorded intent; the check above only covers which
        // class the menu starts.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        ExpandableListView list = inbox.findViewById(R.id.elvInbox);
        Harness.await(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        // Group order is not assumed: replied is the index of report "2", and 1 - replied is the
        // other group.
        int replied = ((Report) adapter.getGroup(0)).getReportId().equals("2") ? 0 : 1;

        View group = adapter.getGroupView(replied, false, null, list);
        // The count shows the number of responses, 2 here; unread replies show the red marker with
        // blue hidden.
        assertEquals("2", ((TextView) group.findViewById(R.id.tvAmmountInbox)).getText().toString());
        assertEquals(View.VISIBLE, group.findViewById(R.id.civRed).getVisibility());
        assertEquals(View.GONE, group.findViewById(R.id.civBlue).getVisibility());
        // A report without responses hides its whole notification area.
        assertEquals(View.GONE, adapter.getGroupView(1 - replied, false, null, list)
                .findViewById(R.id.rlNotif).getVisibility());

        // one child each, with all responses in it, also for a report without any
        assertEquals(1, adapter.getChildrenCount(replied));
        assertEquals(1, adapter.getChildrenCount(1 - replied));
        // The child of the report without replies still shows the report's description.
        assertEquals("Jalan berlubang di Jl. Merdeka", ((TextView) adapter.getChildView(1 - replied, 0, true, null, list)
                .findViewById(R.id.tvDescription)).getText());

        // Expanding is what marks the report read; the group view rebuilt as expanded then shows
        // blue instead of red.
        list.expandGroup(replied);
        View expanded = adapter.getGroupView(replied, true, null, list);
        View child = adapter.getChildView(replied, 0, false, null, list);
        assertEquals("Jalan berlubang di Jl. Veteran", ((TextView) child.findViewById(R.id.tvDescription)).getText());
        ListView responses = child.findViewById(R.id.lvResponse);
        // Each response is a row in the nested ListView, in posting order, so Dishub comes first.
        assertEquals(2, responses.getAdapter().getCount());
        View first = responses.getAdapter().getView(0, null, responses);
        assertEquals("Replied by Dishub", ((TextView) first.findViewById(R.id.tvRepliedBy)).getText());
        assertEquals("Akan diperbaiki", ((TextView) first.findViewById(R.id.tvMessage)).getText());
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.civBlue).getVisibility());
        assertEquals(View.GONE, expanded.findViewById(R.id.civRed).getVisibility());

        // The read flag reaches the server asynchronously, so this polls detailinbox until entry
        // index 1 for user "1" has r_read "1"; a failed request is rethrown as AssertionError,
        // which ends the wait at once instead of retrying.
        Harness.await(() -> {
            try {
                JSONArray mine = server.post("apis/detailinbox", "r_uid", "1").getJSONArray("data");
                return mine.getJSONObject(1).getString("r_read").equals("1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static ExpandableListAdapter openInbox() throws Exception {
        // Opens a fresh InboxActivity and waits up to ten seconds for its adapter to be set.
        ExpandableListView list = Robolectric.buildActivity(InboxActivity.class).setup().get()
                .findViewById(R.id.elvInbox);
        Harness.await(() -> list.getExpandableListAdapter() != null);
        return list.getExpandableListAdapter();
    }

    @Test
    public void inboxTakesServerReadFlagAndListsStoredReportsOffline() throws Exception {
        report("1", "Jl. Merdeka");
        // The second report belongs to user "2", so user "1"'s inbox must never show it.
        report("2", "Jl. Sudirman");
        server.post("apis/response", "r_id", "1", "replied_by", "Dishub", "message", "Akan diperbaiki");
        // Each user opens the inbox once while the server is up, before the offline check below.
        Harness.session("2", "sari@jalan.id");
        openInbox();
        Harness.session("1", "budi@jalan.id");
        openInbox();

        // Sets the read flag on the server without expanding anything; the next inbox must show
        // blue from that flag alone.
        server.post("apis/updateinbox", "r_id", "1", "r_read", "1");
        // Serves only as the parent view needed to build a group view.
        ExpandableListView list = new ExpandableListView(RuntimeEnvironment.getApplication());
        View group = openInbox().getGroupView(0, false, null, list);
        assertEquals(View.VISIBLE, group.findViewById(R.id.civBlue).getVisibility());
        assertEquals(View.GONE, group.findViewById(R.id.civRed).getVisibility());

        // Offline, the list must hold only user "1"'s report "1", not user "2"'s.
        server.stop();
        ExpandableListAdapter offline = openInbox();
        assertEquals(1, offline.getGroupCount());
        assertEquals("1", ((Report) offline.getGroup(0)).getReportId());
    }
}
