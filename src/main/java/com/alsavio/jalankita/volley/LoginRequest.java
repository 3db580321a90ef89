/*
 * Posts an email and password as form fields to the login endpoint and returns the raw text reply
 * through the listener. The factory stores the credentials, and Volley reads them back through
 * getParams each time it writes the body, including on retries.
 */
package com.alsavio.jalankita.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends StringRequest {
    public static final String TAG = "com.alsavio.jalankita.LOGIN_REQUEST";

    private String mEmail;
    private String mPassword;

    public static LoginRequest newInstance(Context context,
                                           String email, String password,
                                           Response.Listener<String> listener,
                                           Response.ErrorListener errorListener){
        LoginRequest request = new LoginRequest(context, email, password,
                listener, errorListener);
        return request;
    }

    private LoginRequest(Context context,
                         String email, String password,
                         Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(Method.POST, UrlBuilder.getUrlLogin(context), listener, errorListener);

        // Up to 3 retries after a 10-second first timeout, so a single login call can be sent as
        // many as four times.
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        setTag(TAG);

        mEmail = email;
        mPassword = password;
    }

    /**
     * Uses the keys email and password; both values must be non-null for Volley's form encoder.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("email", mEmail);
        params.put("password", mPassword);
        return params;
    }
}
