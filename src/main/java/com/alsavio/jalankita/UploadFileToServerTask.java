/*
 * Uploads the signed-in user's locally saved draft reports in the background. onPreExecute shows a
 * blocking progress dialog only when the user has drafts. doInBackground reads every draft row
 * into a Report and passes it to uploadFile, which posts the report's file as a multipart request
 * and, on HTTP 200, queues a Volley request carrying the report fields. When that request answers
 * with status "success", the report is stored in the report table under the server's report_id and
 * its draft row is deleted. BaseActivity.sSending holds the ids of drafts in flight, so
 * overlapping runs don't send the same draft twice; onPostExecute closes the dialog.
 */
package com.alsavio.jalankita;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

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
import com.alsavio.jalankita.util.SessionBuilder;
import com.alsavio.jalankita.volley.AddReportRequest;
import com.alsavio.jalankita.volley.UrlBuilder;
import com.alsavio.jalankita.volley.util.VolleyUtil;

import java.io.File;
import java.io.IOException;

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

public class UploadFileToServerTask extends AsyncTask<Integer, Integer, String> {
    /**
     * Shared Volley queue from VolleyUtil; the report-data request in uploadFile goes through it,
     * so its listeners may run after doInBackground has already returned.
     */
    private RequestQueue mRequestQueue;
    private Activity activity;
    ProgressDialog progressBar;
    public UploadFileToServerTask(Activity mActivity){
       this.activity = mActivity;
       this.mRequestQueue = VolleyUtil.getInstance(activity).getRequestQueue();
       // Made non-cancelable so the user can't close it while uploads run; only onPostExecute
       // dismisses it.
       progressBar = new ProgressDialog(activity);
       progressBar.setCancelable(false);
       progressBar.setMessage("Upload laporan Lokal ke Server Cloud, Mohon tunggu..");
 }
    @Override
            protected void onPreExecute(){
        super.onPreExecute();
        String userId = SessionBuilder.getSessionBuilder(activity).getUserId();

        ReportDraftContract reportDraftContract = new ReportDraftContract();
        SQLiteDatabase db = DatabaseHelper.getInstance(activity, RegisterTable.getInstance().getContracts()).getWritableDatabase();
        // Runs the same per-user draft query that doInBackground walks; with no drafts no dialog
        // is shown, which matches the empty result handled in onPostExecute.
        Cursor cursor = reportDraftContract.getCursorByUserId(db, userId);
        if(cursor.getCount() > 0 )progressBar.show();
        cursor.close();
    }
@Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected String doInBackground(Integer... params) {
        // Stays empty only when the user has no drafts; otherwise it becomes "success" after the
        // loop, whatever the outcome of each single upload.
        String response = "";
        String userId = SessionBuilder.getSessionBuilder(activity).getUserId();
        ReportDraftContract reportDraftContract = new ReportDraftContract();
        SQLiteDatabase db = DatabaseHelper.getInstance(activity, RegisterTable.getInstance().getContracts()).getWritableDatabase();
        Cursor cursor =reportDraftContract.getCursorByUserId(db, userId);
        if(cursor.getCount() == 0){
            cursor.close();
            return response;
        }
        else{
            Report mReport;
            while (cursor.moveToNext()) {
                // The row _id is the key claimed in sSending here and released again in uploadFile
                // or its listeners.
                long id = cursor.getInt(cursor.getColumnIndex("_id"));
                // A draft that another run is still uploading is skipped.
                if (!BaseActivity.sSending.add(id)) continue;
                String reportId = cursor.getString(cursor.getColumnIndex("report_id"));
                String user_Id = cursor.getString(cursor.getColumnIndex("user_id"));
                String datetime = cursor.getString(cursor.getColumnIndex("time_report"));
                String location = cursor.getString(cursor.getColumnIndex("location"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                // Coordinates are stored as text and parsed to doubles for Report; uploadFile
                // turns them back into strings for the request.
                double latitude = Double.parseDouble(cursor.getString(cursor
                        .getColumnIndex("latitude")));
                double longitude = Double.parseDouble(cursor.getString(cursor
                        .getColumnIndex("longitude")));
                String device       = cursor.getString(cursor.getColumnIndex("device"));
                String icon         = cursor.getString(cursor.getColumnIndex("image"));
                String plat_no      = cursor.getString(cursor.getColumnIndex("plat_no"));
                String fileUri      = cursor.getString(cursor.getColumnIndex("fileUri"));
                String filePath     = cursor.getString(cursor.getColumnIndex("filePath"));
                // Empty defaults are kept when the stored JSON doesn't parse; because both parses
                // share one try, a bad categories value also leaves violations empty.
                Categories categories = new Categories();
                Violations violations = new Violations();
                try {
                    categories = Categories.getCategories(new JSONArray
                            (cursor.getString(cursor.getColumnIndex("categories"))));
                    violations = Violations.getViolations(new JSONArray
                            (cursor.getString(cursor.getColumnIndex("j_pelanggaran"))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Responses fall back to an empty list on any exception, not only on bad JSON.
                Responses responses = new Responses();
                try {
                    responses = Responses.getResponses(new JSONArray
                            (cursor.getString(cursor.getColumnIndex("responses"))));
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // A draft counts as read only when is_read holds the text "1".
                boolean isRead = cursor.getString(cursor.getColumnIndex("is_read")).equals("1");
                mReport = new Report(id, reportId, user_Id, location, latitude, longitude, device, icon, location,
                        description, datetime, categories, plat_no, violations, responses, isRead, fileUri, filePath);
               // Drafts are sent one after another on this background thread; the file POST
               // blocks, while the report-data request it queues completes later.
               uploadFile(mReport);
            }
            response = "success";
       }
        cursor.close();
        return response;
    }

    /**
     * Sends the report's file, then its data. Returns the response body on HTTP 200 and an error
     * text otherwise. In every failing branch the id is taken out of sSending so a later run can
     * retry the draft; on 200 the Volley listeners release it once the server answers.
     */
    private String uploadFile(final Report report) {
        final Report mReport = report;
        final Activity act = activity;
        String responseString = null;
        HttpClient httpclient = new DefaultHttpClient();
        // The file goes to the image-upload URL; the report fields travel separately in
        // AddReportRequest.
        HttpPost httppost = new HttpPost(UrlBuilder.getUrlUploadImage(activity));

        try {
            // The transfer callback does nothing, so no upload progress reaches the dialog.
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                    new AndroidMultiPartEntity.ProgressListener() {

                        @Override
                        public void transferred(long num) {
                        }
                    });

            // The draft's filePath column names the local file sent as the "image" part.
            File sourceFile = new File(report.getFilePath());
            // Adding file data to http body
            entity.addPart("image", new FileBody(sourceFile));

            entity.getContentLength();
            httppost.setEntity(entity);

            // Making server call
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity r_entity = response.getEntity();

            int statusCode = response.getStatusLine().getStatusCode();
            // Only a 200 answer moves on to sending the report data; any other status keeps the
            // draft for a later run.
            if (statusCode == 200) {
                // Server response
                responseString = EntityUtils.toString(r_entity);
                // Upload data to server //

                    AddReportRequest addReportRequest = AddReportRequest.newInstance(activity, report.getUserId(),
                            report.getDatetime(), report.getLocation(), report.getDescription(),
                            Double.toString(report.getLatitude()), Double.toString(report.getLongitude()),
                            report.getDevice(), report.getImage(), report.getCategories(),
                            report.getPlatNo(), report.getViolations(), new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject result = new JSONObject(response);
                                        // Only a "success" status commits the report: it is
                                        // inserted locally under the server's report_id and the
                                        // draft row is deleted, both through the same database.
                                        // Any other status leaves the draft in place to be sent
                                        // again.
                                        if (result.getString("status").equals("success")) {
                                            String report_id = result.getString("report_id");
                                            mReport.getId();
                                            mReport.setReportId(report_id);
                                            //Save Report to Database Sqlite //
                                            ReportContract reportContract = new ReportContract();
                                            SQLiteDatabase db = DatabaseHelper.getInstance(act, RegisterTable.getInstance().getContracts()).getWritableDatabase();
                                            // Insert runs before delete so the report is never
                                            // absent from both tables at once.
                                            reportContract.insert(db, mReport);

                                            // Hapus data Draft //
                                            ReportDraftContract reportDraftContract = new ReportDraftContract();
                                            reportDraftContract.delete(db, mReport);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Runs whatever the status or parse outcome, freeing the id
                                    // for a later attempt.
                                    BaseActivity.sSending.remove(mReport.getId());
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The id is released before error handling; every handler
                                    // below is empty, so a failed request only leaves the draft
                                    // for the next run.
                                    BaseActivity.sSending.remove(mReport.getId());
                                    VolleyUtil.handleError(error, new VolleyUtil.VolleyErrorHandler() {
                                        @Override
                                        public void handlerNoConnectionError() {

                                        }

                                        @Override
                                        public void handlerConnectionError() {

                                        }

                                        @Override
                                        public void handlerAuthFailureError() {

                                        }

                                        @Override
                                        public void handlerTimeoutError() {

                                        }

                                        @Override
                                        public void handlerServerError() {

                                        }

                                        @Override
                                        public void handlerParseError() {

                                        }
                                    });
                                }
                            });
                    // Queued rather than executed, so this method returns before the server
                    // answers.
                    mRequestQueue.add(addReportRequest);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                    BaseActivity.sSending.remove(report.getId());
                }

        } catch (ClientProtocolException e) {
            responseString = e.toString();
            BaseActivity.sSending.remove(report.getId());
        } catch (IOException e) {
            responseString = e.toString();
            BaseActivity.sSending.remove(report.getId());
        }
        // Closes this client's connections; the Volley request uses its own queue and is
        // unaffected.
        httpclient.getConnectionManager().shutdown();
        return responseString;
    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // An empty result comes only from the no-draft path, where onPreExecute showed no dialog;
        // any other result closes the dialog if it is showing.
        if (result == "") {
            // Asynctask Hanya di tampilkan bila jumlah record Draft > 0
        } else {
             if(progressBar.isShowing()) progressBar.dismiss();
        }
    }
}
