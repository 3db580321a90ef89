/*
 * Creates an account through the registerLive endpoint by posting name, email and password as form
 * fields, with the text reply going to the listener. It is built the same way as RegisterRequest
 * and differs only in the URL it resolves and its tag.
 */
package com.alsavio.jalankita.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RegisterLiveRequest extends StringRequest {
    /**
     * Differs from RegisterRequest's tag, so cancelling one kind leaves the other queued.
     */
    public static final String TAG = "com.alsavio.jalankita.REGISTER_LIVE_REQUEST";

    private String mName;
    private String mEmail;
    private String mPassword;

    public static RegisterLiveRequest newInstance(Context context,
                                                  String name,
                                                  String email, String password,
                                                  Response.Listener<String> listener,
                                                  Response.ErrorListener errorListener)
            throws JSONException {
        // The factory's throws clause means callers must catch or declare JSONException before
        // they can queue the request.
        RegisterLiveRequest request = new RegisterLiveRequest(context, name, email, password,
                listener, errorListener);
        return request;
    }

    private RegisterLiveRequest(Context context,
                                String name, String email, String password,
                                Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(Method.POST, UrlBuilder.getUrlRegisterLive(context), listener, errorListener);

        // No retries: a registration that times out after 10 seconds is not submitted again.
        setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        setTag(TAG);

        mName = name;
        mEmail = email;
        mPassword = password;
    }

    /**
     * Each value must be non-null, since Volley's form encoding fails on nulls.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("name", mName);
        params.put("email", mEmail);
        params.put("password", mPassword);
        return params;
    }
}
