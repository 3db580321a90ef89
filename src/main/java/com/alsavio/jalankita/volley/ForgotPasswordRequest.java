/*
 * Posts an email address to the forgot-password endpoint as a single form field and passes the
 * server's text reply to the listener. The static factory builds the request, and Volley calls
 * getParams when it writes the body.
 */
package com.alsavio.jalankita.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordRequest extends StringRequest {
    public static final String TAG = "com.alsavio.jalankita.FORGOT_PASSWORD_REQUEST";

    private String mEmail;


    public static ForgotPasswordRequest newInstance(Context context,
                                                    String email,
                                                    Response.Listener<String> listener,
                                                    Response.ErrorListener errorListener){
        ForgotPasswordRequest request = new ForgotPasswordRequest(context, email,
                listener, errorListener);
        return request;
    }

    private ForgotPasswordRequest(Context context,
                                  String email,
                                  Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(Method.POST, UrlBuilder.getUrlForgotPassword(context), listener, errorListener);

        // Zero retries: after the 10-second timeout the failure goes straight to the error
        // listener, and Volley does not resend the request.
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        setTag(TAG);

        mEmail = email;
    }

    /**
     * Sends the address under the key email; a null address makes Volley's form encoding fail.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("email", mEmail);
        return params;
    }
}
