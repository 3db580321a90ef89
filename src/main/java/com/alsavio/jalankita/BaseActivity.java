/*
 * Uploads the current user's locally stored draft reports to the server whenever a connection is
 * reported, both at creation and on later changes while this activity is the registered listener.
 * checkConnection probes the server address from ServerInfoPref, and a positive reply starts an
 * UploadFileToServer task. The task reads each draft row into a Report and posts its image file as
 * a multipart request. Only on HTTP 200 does it queue a Volley request with the report fields, and
 * a "success" reply moves the row from the draft table to the report table. The static sSending
 * set is shared by every instance and marks drafts in flight; each failure path and each Volley
 * callback removes the id again.
 */
package com.alsavio.jalankita;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsavio.db.DatabaseHelper;
import com.alsavio.jalankita.db.contract.ReportContract;
import com.alsavio.jalankita.db.contract.ReportDraftContract;
import com.alsavio.jalankita.db.util.RegisterTable;
import com.alsavio.jalankita.model.Categories;
import com.alsavio.jalankita.model.Report;
import com.alsavio.jalankita.model.Responses;
import com.alsavio.jalankita.model.Violations;
import com.alsavio.jalankita.util.ConnectivityReceiver;
import com.alsavio.jalankita.util.ServerInfoPref;
import com.alsavio.jalankita.util.SessionBuilder;
import com.alsavio.jalankita.volley.AddReportRequest;
import com.alsavio.jalankita.volley.UrlBuilder;
import com.alsavio.jalankita.volley.util.VolleyUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{
    private static final String TAG = BaseActivity.class.getSimpleName();
    /** Ids of the drafts being uploaded, so that an overlapping run sends none of them again. */
    static final Set<Long> sSending = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * Shared Volley queue from the VolleyUtil singleton; uploadFile adds each report submission
     * here.
     */
    private RequestQueue mRequestQueue;
    /**
     * Created by initpDialog, so showpDialog and hidepDialog must not be called before it has run
     * at least once.
     */
    ProgressDialog progressBar ;

    int nilaiPro = 0;
    int progressBarStatus = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The queue is fetched before checkConnection, because an upload started from there may
        // add requests to it.
        mRequestQueue = VolleyUtil.getInstance(getApplicationContext()).getRequestQueue();

        boolean isConnected = ConnectivityReceiver.isConnected();

        checkConnection(isConnected);
}

protected void initpDialog(String msg){
        // A new dialog is built on each call and replaces the previous reference. It is not
        // cancelable, so the user cannot close it while an upload runs.
        progressBar = new ProgressDialog(BaseActivity.this);
        progressBar.setCancelable(false);
    // An empty message falls back to the loading string resource. A null message would throw here.
    if(msg.equals("")) msg = getString(R.string.msg_loading);
        progressBar.setMessage(msg);
        progressBar.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }


protected void showpDialog() {
        // show is only attempted when the dialog is not already visible, and any exception it
        // throws is printed and swallowed.
        if (!progressBar.isShowing()){
        try{
        progressBar.show();
        }catch(Exception e){e.printStackTrace();}
        }
        }

protected void hidepDialog() {
        // Mirrors showpDialog: dismiss only when visible, and any exception is printed rather than
        // thrown.
        if (progressBar.isShowing()){
        try{
        progressBar.dismiss();
        }catch(Exception e){e.printStackTrace();}
        }
        }
@Override
protected void onResume() {
        super.onResume();

        // register connection status listener
        BaseApplication.getInstance().setConnectivityListener(this);
        }

@Override
public void onNetworkConnectionChanged(boolean isConnected) {
        checkConnection(isConnected);
        }

/**
 * Does nothing while disconnected. Otherwise it asks ConnectivityReceiver whether the configured
 * server answers, and starts an upload only when the reply message has what == 1.
 */
private void checkConnection(boolean isConnected) {
    if(isConnected){
        String url = "http://"+ ServerInfoPref.getIpAddress(getApplicationContext());

        // The Handler is created on the calling thread, here the UI thread, so UploadToServer and
        // its AsyncTask start from there.
        ConnectivityReceiver.isNetworkAvailable(new Handler() {
            @Override
            public void handleMessage(Message msg) {
             if(msg.what==1){
               UploadToServer();
             }
            }
        },300,url);
    }
}

/**
 * Each call starts a new task; the argument 0 is not read by doInBackground. A draft that an
 * earlier task is still uploading is skipped.
 */
public void UploadToServer(){

    new UploadFileToServer().execute(0);
}

/**
 * Returns "" when the user has no drafts and "success" otherwise, whatever the outcome of each
 * individual upload.
 */
private class UploadFileToServer extends AsyncTask<Integer, Integer, String> {

    @Override
    protected void onPreExecute() {
                 super.onPreExecute();
                 // Runs on the UI thread and queries the drafts only to decide whether to show the
                 // progress dialog. doInBackground queries again, so the two counts can differ.
                 String userId = SessionBuilder.getSessionBuilder(getApplicationContext())
                         .getUserId();
                ReportDraftContract reportDraftContract = new ReportDraftContract();
                 SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext(),
                         RegisterTable.getInstance().getContracts()).getWritableDatabase();
                Cursor cursor = reportDraftContract.getCursorByUserId(db, userId);
                if (cursor.getCount() > 0){
                    initpDialog("Upload laporan Lokal ke Server Cloud, Mohon tunggu..");
                    progressBar.show();
                    }
                cursor.close();
             }

        @Override
        protected void onProgressUpdate(Integer... progress){

        }

@Override
    protected String doInBackground(Integer... params) {
            String res_msg = "";
            String userId = SessionBuilder.getSessionBuilder(getApplicationContext())
            .getUserId();
            ReportDraftContract reportDraftContract = new ReportDraftContract();
            SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext(),
            RegisterTable.getInstance().getContracts()).getWritableDatabase();
            Cursor cursor = reportDraftContract.getCursorByUserId(db, userId);
            if (cursor.getCount() > 0){

                while (cursor.moveToNext()) {
                    long id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // add returns false when another task already holds this id, so that draft is
                    // skipped. The id stays in the set until uploadFile or one of its Volley
                    // callbacks removes it.
                    if (!sSending.add(id)) continue;
                    String reportId = cursor.getString(cursor.getColumnIndex("report_id"));
                    String user_Id = cursor.getString(cursor.getColumnIndex("user_id"));
                    String datetime = cursor.getString(cursor.getColumnIndex("time_report"));
                    String location = cursor.getString(cursor.getColumnIndex("location"));
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    // Coordinates are stored as text and parsed back to double here.
                    double latitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")));
                    double longitude = Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")));
                    String device = cursor.getString(cursor.getColumnIndex("device"));
                    String icon = cursor.getString(cursor.getColumnIndex("image"));
                    String plat_no = cursor.getString(cursor.getColumnIndex("plat_no"));
                    String fileUri = cursor.getString(cursor.getColumnIndex("fileUri"));
                    String filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                    Categories categories = new Categories();
                    Violations violations = new Violations();

                    try {
                        // Both parses share one try. If categories fails, violations is not
                        // attempted either, and both keep the empty objects created above.
                        categories = Categories.getCategories(new JSONArray(cursor.getString(cursor.getColumnIndex("categories"))));

                        violations = Violations.getViolations(new JSONArray(cursor.getString(cursor.getColumnIndex("j_pelanggaran"))));
                    } catch (JSONException e) {e.printStackTrace();}
                    Responses responses = new Responses();
                    try{
                        // Has its own try and catches any Exception, so a bad responses column
                        // leaves an empty Responses without affecting the other fields.
                        responses = Responses.getResponses(new JSONArray(cursor.getString(cursor.getColumnIndex("responses"))));
                    } catch (Exception e) {e.printStackTrace();}

                    // The is_read column counts as read only when its text is exactly "1".
                    Report mReport = new Report(id,reportId,user_Id,location,latitude,longitude,device,icon,location,description,datetime,categories,plat_no,violations,responses,cursor.getString(cursor.getColumnIndex("is_read")).equals("1"),fileUri,filePath);
                    // The returned response string is not used; the outcome is tracked only
                    // through sSending and the database.
                    uploadFile(mReport);

                    }

                // Set whenever at least one draft row existed, even if every row was skipped or
                // failed.
                res_msg = "success";

                }
            cursor.close();
            return res_msg;
            }

    @SuppressWarnings("deprecation")
    private String uploadFile(Report report) {
        String responseString = null;
        final Report mReport = report;
        // A new client is made per call, and its connection manager is shut down at the end on
        // both the success and the caught-failure paths.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(UrlBuilder.getUrlUploadImage(getApplicationContext()));

        try {
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                    new AndroidMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                        }
                    });


            File sourceFile = new File(report.getFilePath());

            // Adding file data to http body
            entity.addPart("image", new FileBody(sourceFile));

            entity.getContentLength();
            httppost.setEntity(entity);

            // Making server call
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity r_entity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success; any other code, including other 2xx codes,
            // releases the id so a later run retries the draft.
            if (statusCode == 200) {
                // Server response
                responseString = EntityUtils.toString(r_entity);
                //RUN REQUEST VOLLEY
                AddReportRequest addReportRequest = AddReportRequest.newInstance(getApplicationContext(),
                        report.getUserId(),
                        report.getDatetime(),
                        report.getLocation(),
                        report.getDescription(),
                        Double.toString(report.getLatitude()),
                        Double.toString(report.getLongitude()),
                        report.getDevice(),
                        report.getImage(),
                        report.getCategories(),
                        report.getPlatNo(),
                        report.getViolations(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                JSONObject result = null;
                                try {
                                    result = new JSONObject(response);
                                    if(result.getString("status").equals("success")){
                                        String report_id = result.getString("report_id");
                                        mReport.getId();

                                        mReport.setReportId(report_id);
                                        ReportContract reportContract = new ReportContract();
                                        SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext(),
                                                RegisterTable.getInstance().getContracts()).getWritableDatabase();
                                        reportContract.insert(db,mReport);
                                        ReportDraftContract reportDraftContract = new ReportDraftContract();
                                        reportDraftContract.delete(db,mReport);

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The id is released only after the database work. Another task
                                // therefore cannot pick up a draft that is about to be deleted.
                                sSending.remove(mReport.getId());

                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The id is released first, so any Volley failure lets the draft
                                // be retried. The handlers below are empty, so the error is only
                                // classified and nothing is shown.
                                sSending.remove(mReport.getId());
                                VolleyUtil.handleError(error, new VolleyUtil.VolleyErrorHandler() {
                                    @Override
                                    public void handlerConnectionError() {

                                    }

                                    @Override
                                    public void handlerServerError() {

                                    }

                                    @Override
                                    public void handlerAuthFailureError() {

                                    }

                                    @Override
                                    public void handlerParseError() {

                                    }

                                    @Override
                                    public void handlerNoConnectionError() {

                                    }

                                    @Override
                                    public void handlerTimeoutError() {

                                    }
                                });
                            }
                        }
                );
                // Queued asynchronously. The id stays in sSending until one of the two callbacks
                // above runs.
                mRequestQueue.add(addReportRequest);
                //END RUN REQUEST VOLLEY
            } else {
                responseString = "Error occurred! Http Status Code: "
                        + statusCode;
                // A non-200 status never reaches Volley, so the id must be released here or this
                // draft would be skipped for the life of the process.
                sSending.remove(report.getId());
            }

        } catch (ClientProtocolException e) {
            responseString = e.toString();
            // Protocol and I/O failures release the id the same way as a bad status code.
            sSending.remove(report.getId());
        } catch (IOException e) {
            responseString = e.toString();
            sSending.remove(report.getId());
        }
        httpclient.getConnectionManager().shutdown();

        return responseString;

    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        // Runs on the UI thread. After a run that found drafts, the result is "success" and the
        // dialog is dismissed, even though the queued Volley submissions may still be pending.
        if(result!="") {
            if(progressBar.isShowing()){progressBar.dismiss();}
        };
    }
}
}
