/*
 * Fetches reports for a time range with a GET that carries the start and end bounds in the query
 * string, and passes the raw text reply to the listener.
 */
package com.alsavio.jalankita.volley;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ReportRequest extends StringRequest {
    public static final String TAG = "com.alsavio.jalankita.FETCH_REPORT_REQUEST";
    /**
     * Kept unencoded; only the copy placed in the URL is percent-encoded.
     */
    private final String mStartDatetime;
    private final String mEndDatetime;

    public static ReportRequest newInstance(Context context,
                                            String startDatetime,
                                            String endDatetime,
                                            Response.Listener<String> listener,
                                            Response.ErrorListener errorListener) {
        ReportRequest request = new ReportRequest(context,
                startDatetime, endDatetime,
                listener, errorListener);
        return request;
    }

    private ReportRequest(Context context,
                          String startDatetime, String endDatetime,
                          Response.Listener<String> listener,
                          Response.ErrorListener errorListener) {
        // Each bound is percent-encoded with Uri.encode, so "08:30" becomes "08%3A30" and a space
        // becomes "%20". The base URL must not already carry a query, since "?" is appended
        // directly.
        super(Method.GET, UrlBuilder.getUrlFetchReport(context) + "?start_datetime=" + Uri.encode(startDatetime)
                + "&end_datetime=" + Uri.encode(endDatetime), listener, errorListener);

        // Retried up to 3 times, with attempt timeouts of 10, 20, 40 and 80 seconds.
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        setTag(TAG);

        mStartDatetime = startDatetime;
        mEndDatetime = endDatetime;
    }

    /**
     * Returns the same two bounds under the same names used in the query string.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        params.put("start_datetime", mStartDatetime);
        params.put("end_datetime", mEndDatetime);
        return params;
    }
}
