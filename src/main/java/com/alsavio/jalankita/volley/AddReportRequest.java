/*
 * Sends a new report to the server as a form-encoded POST built from the user, time, place,
 * description, coordinates, device, image, chosen categories, violations and plate number. Callers
 * get an instance from newInstance, which passes everything to the private constructor. The
 * constructor fixes the endpoint, timeout and tag and stores the values. Volley later calls
 * getParams to turn them into body fields, and that is when categories and violations are
 * serialized to JSON text.
 */
package com.alsavio.jalankita.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.alsavio.jalankita.model.Categories;
import com.alsavio.jalankita.model.Category;
import com.alsavio.jalankita.model.Violation;
import com.alsavio.jalankita.model.Violations;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddReportRequest extends StringRequest {
    /**
     * Set as the request tag, so every pending submission can be cancelled together by passing
     * this value to the queue's cancelAll.
     */
    public static final String TAG = "com.alsavio.jalankita.ADD_REPORT_REQUEST";

    private String mUserId;
    private String mTimeReport;
    private String mLocation;
    private String mDescription;
    private String mLatitude;
    private String mLongitude;
    private String mDevice;
    private String mImage;

    /**
     * Read only in getParams; an empty collection means the matching body field is left out
     * entirely.
     */
    private final Categories mCategories;
    private final Violations mViolations;

    private String plat_no;
    private String addtest;
    private String mAccident;
    private String mTrafficCongestion;
    private String mPuddle;
    private String mDamageRoads;

    public static AddReportRequest newInstance(Context context, String userId,
                                               String timeReport, String location,
                                               String description, String latitude,
                                               String longitude, String device,
                                               String image,Categories categories,
                                               String plat_no,Violations violations,
                                               Response.Listener<String> listener,
                                               Response.ErrorListener errorListener) {

        AddReportRequest request = new AddReportRequest(context, userId, timeReport,
                location, description, latitude, longitude, device, image, categories,plat_no,violations,
                listener, errorListener);
        return request;
    }

    private AddReportRequest(Context context, String userId, String timeReport,
                             String location, String description, String latitude,
                             String longitude, String device, String image,
                             Categories categories, String plat_no, Violations violations,
                             Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {

        // The URL is resolved once here from the stored server settings, so changing those
        // settings after construction does not affect this request.
        super(Method.POST, UrlBuilder.getUrlAddReport(context), listener, errorListener);

        // A 10-second timeout with zero retries: a submission that times out goes to the error
        // listener and is not sent again.
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        setTag(TAG);

        mUserId = userId;
        mTimeReport = timeReport;
        mLocation = location;
        mDescription = description;
        mLatitude = latitude;
        mLongitude = longitude;
        mDevice = device;
        mImage = image;
        mCategories = categories;
        mViolations = violations;
        this.plat_no = plat_no;
    }

    /**
     * Called when Volley writes the body. plat_no is always added, even when no categories or
     * violations were chosen. Every value must be non-null, since Volley's form encoder fails on a
     * null value.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", mUserId);
        params.put("timereport", mTimeReport);
        params.put("location", mLocation);
        params.put("description", mDescription);
        params.put("latitude", mLatitude);
        params.put("longitude", mLongitude);
        params.put("device", mDevice);
        params.put("image", mImage);

        //data tambahan untuk kategori
        if (mCategories.size() > 0) {
            // Categories go out as one field holding a wrapped array; for example, two categories
            // give categories={"data":[id1,id2]}.
            final JSONObject data = new JSONObject();
            final JSONArray categories = new JSONArray();
            for (Category c: mCategories)
                categories.put(c.getCategoryId());
            // If building the JSON throws, the exception is only printed, the categories field is
            // omitted and the rest of the report is still sent.
            try {
                data.put("data", categories);
                Log.d(AddReportRequest.class.getSimpleName(), data.toString());
                params.put("categories", data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //data tambahan untuk pelanggaran
        if (mViolations.size() > 0){
            final JSONObject datapeg = new JSONObject();
            final JSONObject datajelas = new JSONObject();
            final JSONArray violations = new JSONArray();
            final JSONArray violationsjelas = new JSONArray();
            // Both loops walk mViolations in the same order, so the id and the name at the same
            // index describe the same violation.
            for (Violation v: mViolations)
                violations.put(v.getViolationId());
            for (Violation v: mViolations)
                violationsjelas.put(v.getViolationName());

            try {
                datapeg.put("data", violations);
                datajelas.put("data", violationsjelas);
                Log.d(AddReportRequest.class.getSimpleName(), datapeg.toString());
                params.put("pelanggar", datapeg.toString());
                // getString on an array value returns the array's JSON text, so j_pelanggaran gets
                // the bare list, e.g. ["name1","name2"], while pelanggar keeps the {"data":[...]}
                // wrapper.
                params.put("j_pelanggaran", datajelas.getString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //data tambahan untuk plat no. nya
        params.put("plat_no", this.plat_no);
        return params;
    }
}
