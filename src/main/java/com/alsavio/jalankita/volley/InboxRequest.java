/*
 * Fetches the inbox entries for one user by posting that user's id as the form field r_uid and
 * passing the text reply to the listener.
 */
package com.alsavio.jalankita.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class InboxRequest extends StringRequest {
    public static final String TAG = "com.alsavio.jalankita.FETCH_INBOX_REQUEST";
    /**
     * Fixed at construction, so every retry posts the same id.
     */
    private final String mUserId;

    public static InboxRequest newInstance(Context context,
                                           String userId,
                                           Response.Listener<String> listener,
                                           Response.ErrorListener errorListener) {
        InboxRequest request = new InboxRequest(context, userId, listener, errorListener);
        return request;
    }

    private InboxRequest(Context context,
                         String userId,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(Method.POST, UrlBuilder.getUrlFetchInbox(context), listener, errorListener);

        // Retried up to 3 times, with attempt timeouts of 10, 20, 40 and 80 seconds under the
        // default backoff.
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        setTag(TAG);

        mUserId = userId;

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("r_uid", mUserId);
        return params;
    }
}
