/*
 * Fetches the violation list from the server with a plain GET and passes the raw text reply to the
 * listener. It mirrors CategoryRequest except for the endpoint and the tag.
 */
package com.alsavio.jalankita.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class ViolationRequest extends StringRequest {
    public static final String TAG = "com.alsavio.jalankita.VIOLATION_REQUEST";

    public static ViolationRequest newInstance(Context context,
                                              Response.Listener<String> listener,
                                              Response.ErrorListener errorListener) {
        ViolationRequest request = new ViolationRequest(context, listener, errorListener);
        return request;
    }

    private ViolationRequest(Context context,
                             Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
        super(Method.GET, UrlBuilder.getUrlViolation(context), listener, errorListener);

        // Up to 3 retries, with attempt timeouts of 10, 20, 40 and 80 seconds under the default
        // backoff multiplier of 1.
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        setTag(TAG);
    }
}
