/*
 * Lets a user ask for a password reset by email. onCreate takes the shared Volley request queue
 * and keeps Resources in a static field, and onCreateView wires the send button. A click that
 * passes checkForm queues a ForgotPasswordRequest with the trimmed address. The response listener
 * always shows the check_after_forgot message, then shows an invalid-email message unless the JSON
 * status is "success". Of the Volley error kinds, only the two connection errors produce a
 * message.
 */
package com.alsavio.jalankita;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsavio.jalankita.volley.ForgotPasswordRequest;
import com.alsavio.jalankita.volley.util.VolleyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivityFragment extends Fragment {
    private static final String TAG = ForgotPasswordActivityFragment.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private AutoCompleteTextView mAutoCompleteTextViewEmail;
    private Button mButtonSend;
    /**
     * Static, so every instance shares it and each onCreate overwrites it; the asynchronous
     * callbacks read their strings from here rather than from the fragment.
     */
    private static Resources resources;

    public ForgotPasswordActivityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        mRequestQueue = VolleyUtil
                .getInstance(getContext().getApplicationContext())
                .getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        mAutoCompleteTextViewEmail = (AutoCompleteTextView) view.findViewById(R.id.email);
        mButtonSend = (Button) view.findViewById(R.id.bSend);

        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(checkForm()) {
                    // Trimmed the same way as in checkForm, so the address sent is never blank.
                    String email = mAutoCompleteTextViewEmail.getText().toString().trim();

                    mRequestQueue.add(ForgotPasswordRequest
                            .newInstance(getContext().getApplicationContext(), email, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Shown before parsing, so it appears even when the body
                                        // is not JSON or lacks a status key; those cases throw
                                        // JSONException, which is only printed.
                                        Snackbar.
                                                make(v, resources.getString(R.string.check_after_forgot), Snackbar.LENGTH_SHORT).show();
                                        JSONObject res = new JSONObject(response);

                                        // Any status other than "success" puts the invalid-email
                                        // snackbar up after the first one; Snackbar shows one at a
                                        // time, so it takes the first one's place.
                                        if (res.getString("status").equals("success")) {
                                            Log.d(TAG, "Berhasil");
                                        } else {
                                            Snackbar.
                                                    make(v, resources.getString(R.string.error_invalid_email), Snackbar.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Only handlerNoConnectionError and handlerConnectionError
                                    // show anything, the same long snackbar with a null action
                                    // listener; server, auth, parse and timeout errors leave the
                                    // screen unchanged.
                                    VolleyUtil.handleError(error, new VolleyUtil.VolleyErrorHandler() {
                                        @Override
                                        public void handlerNoConnectionError() {
                                            Snackbar.
                                                    make(v, "Please check connection", Snackbar.LENGTH_LONG)
                                                    .setAction("Action", null).show();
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
                                        public void handlerTimeoutError() {

                                        }

                                        @Override
                                        public void handlerConnectionError() {
                                            Snackbar.
                                                    make(v, "Please check connection", Snackbar.LENGTH_LONG)
                                                    .setAction("Action", null).show();
                                        }
                                    });
                                }
                            }));
                }
            }
        });

        return view;
    }

    /**
     * Puts the empty_email error on the field and returns false when the trimmed input is empty,
     * so a field of spaces fails too; any non-blank text passes without a format check.
     */
    private boolean checkForm() {
        int emailLength = mAutoCompleteTextViewEmail.getText().toString().trim().length();

        if(emailLength==0) {
            mAutoCompleteTextViewEmail.setError(resources.getString(R.string.empty_email));
        }

        return emailLength > 0;
    }
}
