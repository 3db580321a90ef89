/*
 * Collects a name, an email and a password typed twice, checks them on the device and sends them
 * to the server to register. A button click runs checkForm, which marks empty fields and compares
 * the two passwords, then checkRegisterValidation, which checks the name length and the email and
 * password formats; a RegisterRequest is queued only when both pass. A success status starts
 * SuccessRegisterActivity and finishes the current activity. Any other status shows the server's
 * info text and turns the email red, and network errors go through VolleyUtil.handleError to a
 * Snackbar.
 */
package com.alsavio.jalankita;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alsavio.jalankita.util.ErrorMessageHandler;
import com.alsavio.jalankita.volley.RegisterRequest;
import com.alsavio.jalankita.volley.util.VolleyUtil;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the registration form.
 */
public class RegisterActivityFragment extends Fragment {

    /**
     * Static, so every instance shares it and each onCreate replaces it; it supplies all message
     * strings, including those shown in the request callbacks.
     */
    private static Resources resources;

    private RequestQueue mRequestQueue;

    private EditText mEditName;
    private AutoCompleteTextView mAutoCompleteTextViewEmail;
    private EditText mEditTextPassword;
    private EditText mEditTextPasswordAgain;

    private Button mButtonRegister;

    public RegisterActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        // Shared queue from VolleyUtil; Volley delivers the responses below on the main thread,
        // which is why they can touch views directly.
        mRequestQueue = VolleyUtil.getInstance(getContext().getApplicationContext()).getRequestQueue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_register, container, false);

        mEditName= (EditText) view.findViewById(R.id.name);
        mAutoCompleteTextViewEmail = (AutoCompleteTextView) view.findViewById(R.id.email);
        mEditTextPassword = (EditText) view.findViewById(R.id.password);
        mEditTextPasswordAgain = (EditText) view.findViewById(R.id.passwordAgain);

        mButtonRegister = (Button) view.findViewById(R.id.bRegister);

        mButtonRegister.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkForm runs first, so checkRegisterValidation only sees forms whose four
                // fields are filled and whose passwords match.
                boolean valid = checkForm();
                if (valid) {
                    // get the data
                    final String name = mEditName.getText().toString().trim();
                    final String email = mAutoCompleteTextViewEmail.getText().toString().trim();
                    // The values sent are trimmed, as checkRegisterValidation tests the name and
                    // email.
                    final String password = mEditTextPassword.getText().toString().trim();

                    // Validation
                    if (checkRegisterValidation()) {
                        try {
                            // newInstance can throw JSONException; the catch below only prints it,
                            // so no request is queued and the user sees no message.
                            RegisterRequest registerRequest = RegisterRequest.newInstance(
                                    getContext().getApplicationContext(),
                                    name,
                                    email,
                                    password,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String result) {
                                            try {
                                                JSONObject response = new JSONObject(result);
                                                // The "info" field is read only on the failure
                                                // branch.
                                                if (response.getString("status").equals("success")) {
                                                    Snackbar.make(view,
                                                            resources.getString(R.string.success_register),
                                                            Snackbar.LENGTH_LONG)
                                                            .show();

                                                    //Registered
                                                    Intent i = new Intent(getActivity(), SuccessRegisterActivity.class);
                                                    startActivity(i);
                                                    // Finishing after startActivity means Back does not
                                                    // return to the form.
                                                    getActivity().finish();

                                                } else
                                                {
                                                    // The server's info text is appended to the failure
                                                    // message. If "info" is missing, getString throws
                                                    // and the catch only prints it, so no message
                                                    // appears.
                                                    Snackbar.make(view,
                                                            resources.getString(R.string.failed_register) +" "+ response.getString("info"),
                                                            Snackbar.LENGTH_LONG)
                                                            .show();
                                                    mAutoCompleteTextViewEmail.setTextColor(Color.RED);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Every kind of error tells the user that the
                                            // registration was not made.
                                            VolleyUtil.handleError(error, new ErrorMessageHandler() {
                                                @Override
                                                protected void show(int message) {
                                                    Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                            );
                            mRequestQueue.add(registerRequest);
                        } catch (JSONException e){
                            e.printStackTrace(); //log
                        }

                    }// if validation

                }// if can submit

            }// 'on-click' event-handler for button bRegister

        });

        return view;
    }

    /**
     * Form validation
     * @return true when all fields are filled and both passwords match
     */

    private boolean checkForm() {

        // Stays false unless every field is filled and both passwords match.
        boolean shouldSend = false;
        int nameLength = mEditName.getText().toString().trim().length();
        int emailTextLength = mAutoCompleteTextViewEmail.getText().toString().trim().length();
        int passLength = mEditTextPassword.getText().toString().trim().length();
        int passAgainLength = mEditTextPasswordAgain.getText().toString().trim().length();


        // The four empty checks are independent, not chained, so every empty field gets its own
        // error on the same click.
        if (nameLength == 0) {
            mEditName.setError(resources.getString(R.string.empty_name));
        }

        if (emailTextLength == 0) {
            mAutoCompleteTextViewEmail.setError(resources.getString(R.string.empty_email));
        }

        if (passLength == 0) {
            mEditTextPassword.setError(resources.getString(R.string.empty_password));
        }

        if (passAgainLength == 0) {
            mEditTextPasswordAgain.setError(resources.getString(R.string.empty_password_confirm));
        }

        if (emailTextLength > 0 && passLength > 0 && nameLength > 0 && passAgainLength > 0) {

            // Both passwords are trimmed before comparing, so "Secret1@ " and "Secret1@" count as
            // equal here.
            if (!mEditTextPassword.getText().toString().trim().equals(mEditTextPasswordAgain.getText().toString().trim())) {

                Snackbar.make(mButtonRegister,
                        resources.getString(R.string.error_incorrect_password),
                        Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                shouldSend = true;
            }

        }

        return shouldSend;
    }

    // check register

    private boolean checkRegisterValidation() {

        // Name and email are trimmed, as they are when sent; the password is read as typed.
        String name = mEditName.getText().toString().trim();
        String email = mAutoCompleteTextViewEmail.getText().toString().trim();
        String password = mEditTextPassword.getText().toString();

        Pattern emailPattern = Pattern.compile("^[a-zA-Z][.a-zA-Z0-9_-]*@([a-zA-Z0-9\\-_]+\\.)+[a-zA-Z]{2,4}$");
        // The password needs at least 8 characters, including a digit, a lowercase letter, an
        // uppercase letter and one of @#$%^&+=, with no whitespace. For example, "Abc123@x"
        // passes, while "Abc123!x" fails because "!" is not in that set.
        Pattern passwordPattern =
                Pattern.compile( "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,}$");
        // if invalid
        // 1. username < 5
        // 2. incorrect email format
        // 3. incorrect password format
        // 4. password comparison

        // Check for a valid user name.
        // (if user name contains less than 5 character)
        if (name.length() < 5) {
            // The checks are chained, so only the first failing field is flagged on each click;
            // for example, a four-character name such as "abcd" hides any email or password
            // problem until it is fixed.
            mEditName.setError(resources.getString(R.string.error_invalid_username));

        } else if (!emailPattern.matcher(email).matches()) {
            // Check for a valid email address.
            // (if email format is incorrect)
            mAutoCompleteTextViewEmail.setError(resources.getString(R.string.error_invalid_email));
        } else {

            // if password format is incorrect
            if (!passwordPattern.matcher(password).matches()) {
                // The pattern bans whitespace and the password is checked untrimmed, so a trailing
                // space fails here, even though the value sent would be trimmed.
                mEditTextPassword.setError(resources.getString(R.string.error_password));
            } else {
                // if password also the same as password again
                boolean checkPass = password
                        .trim()
                        .equals(mEditTextPasswordAgain.getText().toString().trim());
                if (checkPass) {
                    return true;
                } else {
                    mEditTextPasswordAgain.setError(resources.getString(R.string.error_password));
                    // give snackbar alert (please retype your confirm password)
                    Snackbar.make(mButtonRegister,
                            resources.getString(R.string.password_not_match),
                            Snackbar.LENGTH_SHORT)
                            .show();
                }

            }

        }
        // Reached by every failed check; true is returned only from the matching branch above.
        return false;
    }

}
