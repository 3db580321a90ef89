package com.alsavio.jalankita;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ExpandableListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsavio.db.DatabaseHelper;
import com.alsavio.jalankita.adapter.InboxAdapter;
import com.alsavio.jalankita.db.contract.ReportContract;
import com.alsavio.jalankita.db.util.RegisterTable;
import com.alsavio.jalankita.model.Categories;
import com.alsavio.jalankita.model.Report;
import com.alsavio.jalankita.model.Reports;
import com.alsavio.jalankita.model.Responses;
import com.alsavio.jalankita.model.Violations;
import com.alsavio.jalankita.util.SessionBuilder;
import com.alsavio.jalankita.volley.InboxRequest;
import com.alsavio.jalankita.volley.UpdateInboxRequest;
import com.alsavio.jalankita.volley.util.VolleyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's reports with the responses to them; opening one marks it read here and on the server.
 */
public class InboxActivity extends AppCompatActivity implements InboxAdapter.OnUpdateInbox {
    private RequestQueue mRequestQueue;
    private ExpandableListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mListView = (ExpandableListView) findViewById(R.id.elvInbox);
        mRequestQueue = VolleyUtil.getInstance(getApplicationContext()).getRequestQueue();

        final String userId = SessionBuilder.getSessionBuilder(getApplicationContext()).getUserId();
        mRequestQueue.add(InboxRequest.newInstance(getApplicationContext(), userId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            if (result.getString("status").equals("success")) {
                                showReports(result.getJSONArray("data"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Snackbar.make(mListView, R.string.error_connection, Snackbar.LENGTH_LONG).show();
                        mListView.setAdapter(new InboxAdapter(InboxActivity.this,
                                new ReportContract().getReportsByUserId(database(), userId)));
                    }
                }));
    }

    private SQLiteDatabase database() {
        return DatabaseHelper.getInstance(getApplicationContext(),
                RegisterTable.getInstance().getContracts()).getWritableDatabase();
    }

    /** Stores the reports the database lacks, takes the server's read flag for all, and lists them. */
    private void showReports(JSONArray data) throws JSONException {
        SQLiteDatabase db = database();
        ReportContract reportContract = new ReportContract();
        Reports reports = new Reports();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            String location = item.getString("r_location");
            Report report = new Report(0, item.getString("r_id"), item.getString("r_uid"), location,
                    item.getDouble("r_lat"), item.getDouble("r_lon"), item.getString("r_device"),
                    item.getString("r_img"), location, item.getString("r_description"),
                    item.getString("r_datetime"), Categories.getCategories(item.getJSONArray("r_categories")),
                    item.getString("plat_no"), Violations.getViolations(item.getJSONArray("j_pelanggaran")),
                    Responses.getResponses(item.getJSONArray("responses")),
                    item.getString("r_read").equals("1"), "", "");
            if (!reportContract.isAny(db, report)) {
                reportContract.insert(db, report);
            } else {
                reportContract.updateRead(db, report.getReportId(), report.isRead());
            }
            reports.add(report);
        }
        mListView.setAdapter(new InboxAdapter(this, reports));
    }

    @Override
    public void updateInbox(Report report, boolean isRead) {
        mRequestQueue.add(UpdateInboxRequest.newInstance(getApplicationContext(), report.getReportId(), isRead,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, null));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
