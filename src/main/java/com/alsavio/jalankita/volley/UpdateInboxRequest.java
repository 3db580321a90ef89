/*
 * Marks one inbox report as read or unread by posting its id and a 0/1 flag as form fields, with
 * the text reply sent to the listener.
 */
package com.alsavio.jalankita.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class UpdateInboxRequest extends StringRequest {
    public static final String TAG = "com.alsavio.jalankita.UPDATE_INBOX_REQUEST";
    private final String mReportId;
    /**
     * Held as a boolean and turned into "1" or "0" only when the body is built.
     */
    private final boolean mIsRead;

    public static UpdateInboxRequest newInstance(Context context,
                                                 String reportId,
                                                 boolean isRead,
                                                 Response.Listener<String> listener,
                                                 Response.ErrorListener errorListener) {
        UpdateInboxRequest request = new UpdateInboxRequest(context, reportId, isRead, listener, errorListener);
        return request;
    }

    private UpdateInboxRequest(Context context,
                               String reportId,
                               boolean isRead,
                               Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(Method.POST, UrlBuilder.getUrlUpdateInbox(context), listener, errorListener);

        // Retried up to 3 times, with attempt timeouts of 10, 20, 40 and 80 seconds; each retry
        // posts the same id and flag.
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        setTag(TAG);

        mReportId = reportId;
        mIsRead = isRead;
    }

    /**
     * For example, reportId "12" with isRead true gives r_id=12 and r_read=1, while isRead false
     * gives r_read=0.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("r_id", mReportId);
        params.put("r_read", mIsRead ? "1" : "0");
        return params;
    }
}
